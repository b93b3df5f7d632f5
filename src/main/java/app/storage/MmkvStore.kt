/*
 * Stores and reads typed values through MMKV, in a lazily opened default instance or in instances
 * opened by repository ID. All of them use multi-process mode. Writes choose the encode call from
 * the runtime type of the request's storeValue. Reads choose the decode call from the response's
 * resultClazz and send the result to the response's observer, either through onNext or onError.
 * MMKV has to be initialized before the first access.
 */
package app.storage

import android.os.Parcelable
import com.tencent.mmkv.MMKV
import net.rentarex.ResponseSpec
import net.rentarex.Request

object MmkvStore {
    /**
     * Opening the default instance waits until defaultMmkv is first read, not when this object
     * loads.
     */
    private val defaultMmkvLazy = lazy { MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null) }
    val defaultMmkv: MMKV by defaultMmkvLazy

    /**
     * 将值根据类型写入指定的MMKV实例。
     * @param mmkv 要操作的MMKV实例。
     * @param request 包含键和值的请求对象。
     * @return 指示操作是否成功的布尔值。
     */
    fun encodeValue(mmkv: MMKV, request: Request): Boolean {
        // Any value that matches none of these types returns false and writes nothing. For
        // example, an Int 3 is written as an int, while a null value or a Short returns false.
        return when (val value = request.storeValue) {
            is Int -> mmkv.encode(request.key, value)
            is Boolean -> mmkv.encode(request.key, value)
            is Long -> mmkv.encode(request.key, value)
            is Float -> mmkv.encode(request.key, value)
            is Double -> mmkv.encode(request.key, value)
            is String -> mmkv.encode(request.key, value)
            is ByteArray -> mmkv.encode(request.key, value)
            is Parcelable -> mmkv.encode(request.key, value)
            else -> false
        }
    }

    /**
     * 从指定的MMKV实例解码值并通过回调返回。
     * @param mmkv 要操作的MMKV实例。
     * @param request 请求对象，包含键。
     * @param response 响应对象，包含结果类型、默认值和回调。
     */
    fun <R> decodeValue(mmkv: MMKV, request: Request, response: ResponseSpec<R>) {
        // These are exact class comparisons. Int::class.java is the primitive int class, so a
        // resultClazz of java.lang.Integer matches nothing here, falls to else, and ends in
        // onError.
        val value: R? = when (response.resultClazz) {
            // A null defValue becomes the zero value for the type; a defValue of the wrong type
            // throws ClassCastException at this cast.
            Int::class.java -> mmkv.decodeInt(request.key, (response.defValue ?: 0) as Int) as R
            Boolean::class.java -> mmkv.decodeBool(
                request.key,
                (response.defValue ?: false) as Boolean
            ) as R

            Long::class.java -> mmkv.decodeLong(request.key, (response.defValue ?: 0L) as Long) as R
            Float::class.java -> mmkv.decodeFloat(
                request.key,
                (response.defValue ?: 0.0F) as Float
            ) as R

            Double::class.java -> mmkv.decodeDouble(
                request.key,
                (response.defValue ?: 0.0) as Double
            ) as R

            String::class.java -> mmkv.decodeString(request.key, (response.defValue ?: "") as String) as R
            // Bytes have no default, so a missing key can yield null and reach onError.
            ByteArray::class.java -> mmkv.decodeBytes(request.key) as R
            // This branch matches only when resultClazz is exactly the Parcelable interface. A
            // concrete Parcelable subclass falls through to else.
            Parcelable::class.java -> mmkv.decodeParcelable<Parcelable>(
                request.key,
                response.resultClazz as Class<Parcelable>,
                response.defValue as Parcelable?
            ) as R

            else -> null
        }
        // The typed branches with defaults give non-null values. A null therefore comes from the
        // bytes or Parcelable reads, or from an unmatched class, and is reported through onError
        // instead of onNext.
        if (value == null) {
            response.observer.onError(Throwable("value is null"))
        } else {
            response.observer.onNext(value)
        }
    }

    /**
     * 将请求中的键值对写入默认MMKV实例。
     * @param request 包含键和值的请求对象。
     */
    fun encodeToDefault(request: Request) = encodeValue(defaultMmkv, request)

    /**
     * 从默认MMKV实例解码值并通过回调返回。
     * @param request 请求对象，包含键。
     * @param response 响应对象，包含结果类型、默认值和回调。
     */
    fun <R> decodeRequest(request: Request, response: ResponseSpec<R>) =
        decodeValue(defaultMmkv, request, response)

    /**
     * 根据仓库ID和请求将值写入指定的MMKV实例。
     * @param request 包含键和值的请求对象。
     * @param repositoryId 要操作的MMKV实例的ID。
     */
    fun encodeWithRepository(request: Request, repositoryId: String) {
        // The instance is looked up by ID on every call, in the same multi-process mode as the
        // default instance.
        val mmkv = MMKV.mmkvWithID(repositoryId, MMKV.MULTI_PROCESS_MODE)
        encodeValue(mmkv, request)
    }

    /**
     * 根据仓库ID和键名，删除指定MMKV实例中的对应键值项。
     * @param key 要删除的键名。
     * @param repositoryId 要操作的MMKV实例的ID。
     */
    fun removeFromRepository(key: String, repositoryId: String) {
        val mmkv = MMKV.mmkvWithID(repositoryId, MMKV.MULTI_PROCESS_MODE)
        mmkv.remove(key)
    }


    /**
     * 获取指定MMKV实例中的所有键名。
     * @param repositoryId 要操作的MMKV实例的ID。
     * @return 键名数组，可能为 null。
     */
    fun allKeysInRepository(repositoryId: String): Array<String>? {
        val mmkv = MMKV.mmkvWithID(repositoryId, MMKV.MULTI_PROCESS_MODE)
        return mmkv.allKeys()
    }

    /**
     * 判断MMKV实例中是否包含特定键值对应的项。
     * @param repositoryId 要操作的MMKV实例的ID。
     * @param key 要查找的键名。
     * @return 指示是否找到指定键值对应的项的布尔值。
     */
    fun containsKeyInRepository(key: String, repositoryId: String): Boolean {
        val mmkv = MMKV.mmkvWithID(repositoryId, MMKV.MULTI_PROCESS_MODE)
        return mmkv.containsKey(key)
    }

}
