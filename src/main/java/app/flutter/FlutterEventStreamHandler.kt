/*
 * Holds the EventSink that Flutter hands over when Dart starts listening and drops it on cancel,
 * so native code can push events only while eventSink is non-null.
 */
package app.flutter

import app.debuglog.DebugLog
import io.flutter.plugin.common.EventChannel

class FlutterEventStreamHandler : EventChannel.StreamHandler {
    private val tag: String = "FlutterEventStreamHandlerManager"

    // 统一管理EventChannel通讯
    var eventSink: EventChannel.EventSink? = null

    override fun onListen(arguments: Any?, eventSink: EventChannel.EventSink?) {
        DebugLog.logDebugTagged(tag, "onListen:$eventSink")
        this.eventSink = eventSink
    }

    override fun onCancel(arguments: Any?) {
        DebugLog.logDebugTagged(tag, "onCancel:")
        this.eventSink = null
    }
}
