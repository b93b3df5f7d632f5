/*
 * Parses the "main" config entry again on every call. If the entry is missing, is not a string or
 * is not valid JSON, the result is "", and optString also gives "" for a missing key.
 */
package config

import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import org.json.JSONObject

/**
 * Reads a top-level value of the app's main config as text (objects as their JSON).
 */
object AppConfig {
    fun getString(key: String): String =
        runCatching { JSONObject(ConfigCenter.configs["main"] as String).optString(key) }.getOrDefault("")
}
