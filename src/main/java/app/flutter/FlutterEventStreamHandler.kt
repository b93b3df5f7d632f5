package app.flutter

import app.debuglog.DebugLog
import ch.e_2

class FlutterEventStreamHandler : e_2.d_2 {
    private val tag: String = "FlutterEventStreamHandlerManager"

    // 统一管理EventChannel通讯
    var eventSink: e_2.b_2? = null

    /**
     * Keeps the latest sink passed in; a later call replaces it.
     */
    override fun a(o: Any?, eventSink: e_2.b_2?) {
        DebugLog.logDebugTagged(tag, "onListen:$eventSink")
        this.eventSink = eventSink
    }

    /**
     * Clears the sink, so holders must check for null before sending.
     */
    override fun b(o: Any?) {
        DebugLog.logDebugTagged(tag, "onCancel:")
        this.eventSink = null
    }
}
