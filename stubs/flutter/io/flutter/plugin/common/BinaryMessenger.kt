// Flutter engine stand-in: messages are plain objects passed in-process by channel name (no codec, no Dart VM).
package io.flutter.plugin.common

interface BinaryMessenger {
    /** Sends [message] to the handler the other side set for [channel]; with none, the reply is null. */
    fun send(channel: String, message: Any?, callback: BinaryReply?)

    fun send(channel: String, message: Any?) = send(channel, message, null)

    fun setMessageHandler(channel: String, handler: BinaryMessageHandler?)

    fun interface BinaryMessageHandler {
        fun onMessage(message: Any?, reply: BinaryReply)
    }

    fun interface BinaryReply {
        fun reply(reply: Any?)
    }
}
