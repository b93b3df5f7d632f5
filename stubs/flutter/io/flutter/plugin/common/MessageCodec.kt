// Flutter engine stand-in: the stand-in passes objects as they are, so a codec only names the format.
package io.flutter.plugin.common

interface MessageCodec<T>

class StandardMessageCodec : MessageCodec<Any> {
    companion object {
        @JvmField val INSTANCE = StandardMessageCodec()
    }
}
