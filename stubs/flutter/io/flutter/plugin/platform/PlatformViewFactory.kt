// Flutter engine stand-in: creates a platform view for a view type; arguments arrive undecoded.
package io.flutter.plugin.platform

import android.content.Context
import io.flutter.plugin.common.MessageCodec

abstract class PlatformViewFactory(val createArgsCodec: MessageCodec<Any>?) {
    abstract fun create(context: Context?, viewId: Int, args: Any?): PlatformView
}
