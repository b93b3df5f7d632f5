/*
 * Holds the channels used to talk to Flutter as process-wide state, together with the handlers
 * attached to them. Two method channels cover calls in each direction, and an event channel
 * carries pushed events. sendEventMessage delivers through the event sink that the stream handler
 * holds.
 */
package com.zenbefen.android.mod_flutter

import app.flutter.FlutterEventStreamHandler
import app.flutter.FlutterMethodCallHandler
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel

/**
 * 与flutter通讯的管道（NativeChannelPlugin创建后保存在这里）
 */
object FlutterChannel {
    // Each call on "flutter.io/native_channel_method" is handed to these, in order.
    val extraMethodCallHandlers = arrayListOf<MethodChannel.MethodCallHandler>(FlutterMethodCallHandler())

    /**
     * Its eventSink is what sendEventMessage writes to.
     */
    val eventStreamHandlerManager = FlutterEventStreamHandler()

    /**
     * These lateinit channels throw UninitializedPropertyAccessException if they are read before
     * being assigned.
     */
    lateinit var flutterInvokeNative: MethodChannel
    lateinit var nativeInvokeFlutter: MethodChannel
    lateinit var eventChannel: EventChannel

    /**
     * 通过EventChannel向flutter发送事件；flutter未监听时丢弃
     */
    fun sendEventMessage(method: String, arguments: Map<String, Any>) {
        // Flutter receives a map with the keys "method" and "arguments".
        eventStreamHandlerManager.eventSink?.success(mapOf("method" to method, "arguments" to arguments))
    }
}
