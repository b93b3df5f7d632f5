/*
 * Provides a shared Gson that wraps every type adapter in `SafeTypeAdapterFactory` and leaves HTML
 * characters unescaped. It also has helpers that read nested values by dotted key paths, from
 * org.json objects or from Gson-parsed maps. The lookup helpers catch their failures and return an
 * empty string in place of null.
 */
package app.common2

import android.text.TextUtils
import app.debuglog.DebugLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.json.JSONObject

object GsonUtil {
    val gson: Gson = GsonBuilder().registerTypeAdapterFactory(SafeTypeAdapterFactory()).disableHtmlEscaping().create()

    val instance: Gson get() = gson


    /**
     * A null input gives an empty string, not the JSON literal "null".
     */
    fun toJson(any: Any?): String {
        if (any == null) {
            return ""
        }
        return gson.toJson(any)
    }

    fun <T> fromJson(json: String, clazz: Class<T>): T {
        // When a String is requested, the input is returned as-is without parsing, so quotes are
        // kept.
        if (clazz == String::class.java) {
            return json as T
        }
        return gson.fromJson(json, clazz)
    }

    fun <T> fromJsonElement(json: JsonElement, clazz: Class<T>): T {
        return gson.fromJson(json, clazz)
    }


    /**
     * The cast is unchecked, so a wrong `T` fails only where the caller uses the result.
     */
    fun <T : JsonElement> getObject(jsonObject: JsonObject, key: String): T? {
        return if (jsonObject.has(key)) {
            jsonObject.get(key) as T
        } else null
    }


    fun getElement(jsonObject: JsonObject, key: String): JsonElement? = getObject(jsonObject, key)

    fun getStringFromJson(jsonStr: String, key: String): String {
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(jsonStr)
        } catch (e: Exception) {
            return ""
        }
        return getStringByPath(jsonObject, key)
    }

    /**
     * Walks one object per dot segment. For example, "a.b.c" on {"a":{"b":{"c":"x"}}} gives "x". A
     * missing segment sets `current` to null and the loop falls through to "". A non-object middle
     * value makes `getJSONObject` throw, which is logged and also gives "".
     */
    fun getStringByPath(jsonObject: JSONObject, key: String): String {
        val keyPaths = key.split(".")
        var current: JSONObject? = jsonObject
        try {
            for (i in keyPaths.indices) {
                if (i == keyPaths.size - 1 && current != null && current.has(keyPaths[i])) {
                    return current.getString(keyPaths[i]) ?: ""
                }
                current = if (current != null && current.has(keyPaths[i])) {
                    current.getJSONObject(keyPaths[i])
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            DebugLog.d("GsonUtil", e)
        }
        return ""
    }

    /**
     * Gson parses the text into a map, so any JSON numbers come back as Double.
     */
    fun getValueFromJson(jsonStr: String, key: String, splitKey: String): Any {
        return getNestedValue(fromJson(jsonStr, MutableMap::class.java), key, splitKey)
    }

    fun getValue(map: Map<*, *>, key: String): Any = getNestedValue(map, key)

    fun getNestedValue(
        map: Map<*, *>,
        key: String,
        splitKey: String = "."
    ): Any {
        try {
            var map = map
            // Kotlin's `split(String)` treats the delimiter literally, not as a regex.
            val keys = key.split(splitKey)
            var result: Any? = null
            for (i in keys.indices) {
                val value = map[keys[i]]
                // If the last key holds an object, that map itself is returned as the result.
                if (value is Map<*, *>) {
                    map = value
                } else if (i < keys.size - 1) {
                    return ""
                }
                // Only the value under the last key is returned. A missing key, or a step before
                // it that is missing or not an object, gives an empty string.
                if (i == keys.size - 1) {
                    result = value
                }
            }
            return result ?: ""
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Returns false for null, blank, "{}" or "[]". Any other text passes without being parsed.
     */
    fun isValidJson(jsonStr: String?): Boolean {
        return !TextUtils.isEmpty(
            jsonStr?.trim()
        ) && !TextUtils.equals(jsonStr, "{}") && !TextUtils.equals(jsonStr, "[]")
    }
}
