/*
 * Builds a PlatformWebView for each Flutter platform view request. Its messenger and link callback
 * are shared by every view this factory makes.
 */
package app.platformview

import android.content.Context
import app.nativevideo.PlatformWebView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * "hmas_native_news_webview"：callback收到文中点击的链接
 */
class NewsWebViewFactory(private val messenger: BinaryMessenger, private val callback: (String) -> Unit) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * args must be the map that StandardMessageCodec decodes from the creation params. A null
     * context or null args throws here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
        PlatformWebView(context!!, messenger, viewId, args as Map<String, Any>, callback)
}
