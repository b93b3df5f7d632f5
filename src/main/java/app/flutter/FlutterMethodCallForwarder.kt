/*
 * Handles a Flutter method channel: each call is logged, then passed on to the extra handlers held
 * by FlutterChannel.
 */
package app.flutter

import app.debuglog.DebugLog
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.zenbefen.android.mod_flutter.FlutterChannel

/**
 * 转发flutter的methodChannel
 */
class FlutterMethodCallForwarder : MethodChannel.MethodCallHandler {
    private val tag: String = "FlutterMethodCall"

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        DebugLog.logDebugTagged(tag, "onMethodCall:" + call.method)
        // Every registered handler receives each call with the same result object, in list order.
        for (handler in FlutterChannel.extraMethodCallHandlers) {
            // With no handlers the call is only logged and never answered. Each handler decides
            // for itself whether to reply through result.
            handler.onMethodCall(call, result)
        }
    }
}
