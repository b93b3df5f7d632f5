/*
 * Creates a PlatformH5WebView for each Flutter platform view request. The messenger, view id,
 * creation arguments and callback are passed through unchanged.
 */
package app.platformview

import android.content.Context
import app.nativevideo.PlatformH5WebView
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/**
 * "hmas_native_h5_webview"
 */
class H5WebViewFactory(private val messenger: BinaryMessenger, private val callback: (String) -> Unit) :
    PlatformViewFactory(StandardMessageCodec.INSTANCE) {
    /**
     * Creation args arrive decoded by StandardMessageCodec and must be a map. A null context
     * throws at the !!, and non-map args throw at the cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView =
        PlatformH5WebView(context!!, messenger, viewId, args as Map<String, Any>, callback)
}
