/*
 * Creates a NativeVideoPlayerView for each platform view request. Unlike the web view factories,
 * it passes no callback.
 */
package app.platformview

import android.content.Context
import app.nativevideo.NativeVideoPlayerView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * "hmas_native_video_player"：Flutter 页面里的原生视频播放器
 */
class VideoPlayerViewFactory(private val messenger: BinaryMessenger) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * args is cast to MutableMap, the type that NativeVideoPlayerView takes. A null context or
     * null args throws.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
        NativeVideoPlayerView(context!!, messenger, viewId, args as MutableMap<String, Any>)
}
