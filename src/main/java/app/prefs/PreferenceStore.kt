/*
 * Native code and Dart share values through this file. The SharedPreferences instance is looked up
 * again on every access.
 */
package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The Flutter side's shared_preferences file; its keys carry the "flutter." prefix.
 */
object PreferenceStore {
    private val prefs: SharedPreferences
        get() = BaseApplication.getInstance().getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)

    /**
     * A missing key gives "", never null.
     */
    fun getString(key: String): String = prefs.getString(key, null) ?: ""

    /**
     * apply writes to disk in the background, and the new value can be read back at once.
     */
    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)
}
