package app.flutter

import app.debuglog.DebugLog
import ch.k_2
import ch.l_2
import com.zenbefen.android.mod_flutter.FlutterChannel

/**
 * 转发flutter的methodChannel
 */
class FlutterMethodCallHandler2 : l_2.c_2 {
    private val tag: String = "FlutterMethodCall"

    override fun a(call: k_2, result: l_2.d_2) {
        DebugLog.logDebugTagged(tag, "onMethodCall:" + call.a)
        // Every registered handler receives each call with the same result object, in list order.
        for (handler in FlutterChannel.extraMethodCallHandlers) {
            handler.a(call, result)
        }
    }
}
