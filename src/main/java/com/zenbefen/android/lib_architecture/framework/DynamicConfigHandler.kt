/*
 * Parses a dynamic-effect config JSON string and, when it has a "result" object, converts that
 * object with GsonUtil to DynamicConfigModel and stores it in ConfigCenter.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.DynamicConfigModel
import app.debuglog.DebugLog
import org.json.JSONObject
import app.common2.GsonUtil

/**
 * 动效配置参数处理
 */
object DynamicConfigHandler : (String) -> Unit {
    override fun invoke(dyString: String) {
        handleDynamicConfig(dyString)
    }

    private fun handleDynamicConfig(dyString: String) {
        try {
            val dyConfig = JSONObject(dyString)
            if (dyConfig.has("result")) {
                val json = dyConfig.getJSONObject("result").toString()
                val dyData = GsonUtil.fromJson(json, DynamicConfigModel::class.java)
                ConfigCenter.storeDynamicConfig(dyData)
            } else {
                // Without a "result" key nothing is stored and only an error is logged.
                DebugLog.error("ConfigCenter", "dynamic data error !!!")
            }
        } catch (e: Exception) {
            // Malformed JSON or a failed conversion is caught and logged here, so such failures do
            // not reach the caller.
            DebugLog.exception("ConfigCenter", e)
        }
    }
}
