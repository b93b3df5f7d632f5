// Flutter engine stand-in: replies travel as [result] on success, [code, message, details] on error, null when not implemented.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let { h ->
            BinaryMessenger.BinaryMessageHandler { message, reply ->
                // A handler that throws answers with an "error" reply, as the engine does.
                try {
                    h.onMethodCall(message as MethodCall, object : Result {
                        override fun success(result: Any?) = reply.reply(listOf(result))
                        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                            reply.reply(listOf(errorCode, errorMessage, errorDetails))
                        override fun notImplemented() = reply.reply(null)
                    })
                } catch (e: RuntimeException) {
                    // Flutter also sends the stack trace with this error, so its envelope has four
                    // items; here there are three, and the details are null.
                    reply.reply(listOf("error", e.message, null))
                }
            }
        })
    }

    @JvmOverloads
    fun invokeMethod(method: String, arguments: Any?, callback: Result? = null) {
        messenger.send(name, MethodCall(method, arguments), callback?.let { c ->
            BinaryMessenger.BinaryReply { reply ->
                val envelope = reply as List<*>?
                when {
                    envelope == null -> c.notImplemented()
                    envelope.size == 1 -> c.success(envelope[0])
                    else -> c.error(envelope[0] as String, envelope[1] as String?, envelope[2])
                }
            }
        })
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}
