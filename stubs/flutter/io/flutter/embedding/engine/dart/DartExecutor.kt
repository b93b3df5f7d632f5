// Flutter engine stand-in: the engine's messenger; [dartSide] is the other end, where a caller plays the Dart side.
package io.flutter.embedding.engine.dart

import io.flutter.plugin.common.BinaryMessenger

open class DartExecutor private constructor(peer: DartExecutor?) : BinaryMessenger {
    constructor() : this(null)

    private val handlers = HashMap<String, BinaryMessenger.BinaryMessageHandler>()

    /** What is sent here reaches the handlers set on the other end, and the reverse. */
    val dartSide: DartExecutor = peer ?: DartExecutor(this)

    override fun send(channel: String, message: Any?, callback: BinaryMessenger.BinaryReply?) {
        val handler = dartSide.handlers[channel]
        if (handler == null) callback?.reply(null)
        else handler.onMessage(message) { callback?.reply(it) }
    }

    override fun setMessageHandler(channel: String, handler: BinaryMessenger.BinaryMessageHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }
}
