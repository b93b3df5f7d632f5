// Stand-in for MMKV (its native code loads only on Android ABIs): a key-value store kept in a properties file per ID.
package com.tencent.mmkv

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.Base64
import java.io.File
import java.util.Properties

/** Every call reads (and a write rewrites) the ID's file, so all instances and processes agree. */
class MMKV private constructor(private val id: String) {
    private val file get() = File(rootDir ?: throw IllegalStateException("You should Call MMKV.initialize() first."), id)

    private fun values() = Properties().apply { if (file.exists()) file.inputStream().use { load(it) } }

    /**
     * Locking on the companion only orders writers in one process; two processes writing at once
     * are not locked against each other, unlike MMKV's multi-process mode.
     */
    private fun put(key: String, value: String?): Boolean = synchronized(MMKV) {
        val values = values()
        if (value == null) values.remove(key) else values.setProperty(key, value)
        file.parentFile?.mkdirs()
        file.outputStream().use { values.store(it, null) }
        true
    }

    private fun get(key: String): String? = values().getProperty(key)

    fun encode(key: String, value: Int) = put(key, value.toString())
    fun encode(key: String, value: Boolean) = put(key, value.toString())
    fun encode(key: String, value: Long) = put(key, value.toString())
    fun encode(key: String, value: Float) = put(key, value.toString())
    fun encode(key: String, value: Double) = put(key, value.toString())
    fun encode(key: String, value: String?) = put(key, value)
    fun encode(key: String, value: ByteArray?) = put(key, value?.let { Base64.encodeToString(it, Base64.NO_WRAP) })
    fun encode(key: String, value: Parcelable?): Boolean {
        val parcel = Parcel.obtain()
        value?.writeToParcel(parcel, 0)
        return encode(key, value?.let { parcel.marshall() }).also { parcel.recycle() }
    }

    fun decodeInt(key: String, defaultValue: Int) = get(key)?.toIntOrNull() ?: defaultValue
    fun decodeBool(key: String, defaultValue: Boolean) = get(key)?.toBooleanStrictOrNull() ?: defaultValue
    fun decodeLong(key: String, defaultValue: Long) = get(key)?.toLongOrNull() ?: defaultValue
    fun decodeFloat(key: String, defaultValue: Float) = get(key)?.toFloatOrNull() ?: defaultValue
    fun decodeDouble(key: String, defaultValue: Double) = get(key)?.toDoubleOrNull() ?: defaultValue
    fun decodeString(key: String, defaultValue: String?): String? = get(key) ?: defaultValue
    fun decodeBytes(key: String): ByteArray? = get(key)?.let { Base64.decode(it, Base64.NO_WRAP) }

    fun <T : Parcelable> decodeParcelable(key: String, tClass: Class<T>, defaultValue: T?): T? {
        val bytes = decodeBytes(key) ?: return defaultValue
        val parcel = Parcel.obtain()
        parcel.unmarshall(bytes, 0, bytes.size)
        parcel.setDataPosition(0)
        @Suppress("UNCHECKED_CAST")
        val creator = tClass.getField("CREATOR").get(null) as Parcelable.Creator<T>
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    fun remove(key: String) {
        put(key, null)
    }

    fun allKeys(): Array<String> = values().stringPropertyNames().toTypedArray()

    fun containsKey(key: String) = values().containsKey(key)

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2
        private var rootDir: String? = null

        fun initialize(context: Context): String {
            rootDir = context.filesDir.absolutePath + "/mmkv"
            return rootDir!!
        }

        // The mode and cryptKey are ignored, so values are kept as plain text even when a key is
        // given, unlike MMKV, which encrypts such an instance.
        fun defaultMMKV(mode: Int, cryptKey: String?) = MMKV("mmkv.default")

        // The mode is ignored, so MULTI_PROCESS_MODE and SINGLE_PROCESS_MODE open the same plain
        // file the same way.
        fun mmkvWithID(mmapID: String, mode: Int) = MMKV(mmapID)
    }
}
