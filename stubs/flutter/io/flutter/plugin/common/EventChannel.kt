// Flutter engine stand-in: the Dart side sends MethodCall "listen"/"cancel"; events go back on the same channel in MethodChannel's envelopes (null ends the stream).
package io.flutter.plugin.common

class EventChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun setStreamHandler(handler: StreamHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                val call = message as MethodCall
                // Unlike Flutter's EventChannel, a second listen does not cancel the old stream
                // first, and cancel succeeds even with no stream.
                when (call.method) {
                    "listen" -> h.onListen(call.arguments, object : EventSink {
                        override fun success(event: Any?) = messenger.send(name, listOf(event))
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            messenger.send(name, listOf(errorCode, errorMessage, errorDetails))
                        override fun endOfStream() = messenger.send(name, null)
                    })
                    "cancel" -> h.onCancel(call.arguments)
                    else -> return@BinaryMessageHandler reply.reply(null)
                }
                reply.reply(listOf(null))
            }
        })
    }

    interface StreamHandler {
        fun onListen(arguments: Any?, events: EventSink?)
        fun onCancel(arguments: Any?)
    }

    interface EventSink {
        fun success(event: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun endOfStream()
    }
}
