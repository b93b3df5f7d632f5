/*
 * Hosts a web view inside a Flutter platform view and fills it from the creation arguments, either
 * an external link or an inline HTML fragment. The init block checks "outlink" first and falls
 * back to "hmas_html", which it wraps in a viewport page before loading. If neither key has a
 * value, nothing is loaded. A listener set at the end of init catches navigations whose URL
 * carries the push marker and sends them to native routing instead of the page. getView returns
 * this same web view, and dispose releases it.
 */
package app.nativevideo

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.debuglog.DebugLog
import io.flutter.plugin.common.BinaryMessenger
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebView
import io.flutter.plugin.platform.PlatformView
import app.router.PushRouter
import webclient.SimpleWebClientListener as WebClientListenerAdapter

@SuppressLint("ClickableViewAccessibility")
class PlatformH5WebView(
    context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    args: Map<String, Any>,
    callback: (String) -> Unit
) : PlatformView {

    private val webView = HogeWebView(context)


    init {
        val map = args.toMap()
        DebugLog.logger.logDebugTagged("PlatformH5WebView", map.toString())
        val outLink = args["outlink"]?.toString().orEmpty()
        val hmasHtml = args["hmas_html"]?.toString().orEmpty()
        webView.apply {
            // The platform view id becomes the Android view id of the web view.
            id = viewId
        }
        // A non-empty outlink takes priority, so if both keys are set, only the URL is loaded and
        // the HTML is ignored.
        if (outLink.isNotEmpty()){
            webView.loadUrl(outLink)
        }else if (hmasHtml.isNotEmpty()){
            webView.loadLocalContent("","${wrapHtml(hmasHtml)}", "text/html", "UTF-8","", )
        }
        webView.setIWebClientListener(PushLinkWebClient(context))

    }

    /**
     * Puts the fragment after a head that locks the viewport to device width with zoom turned off.
     * The content is inserted as it is, with no escaping.
     */
    fun wrapHtml(content: String): String {
        return "<html><head><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'></head>" +
                "<link rel=\"stylesheet\" type=\"text/css\" />" +
                "$content</html>"
    }


    override fun getView(): View {
        return webView
    }

    override fun dispose() {
        webView.release()
    }

    class PushLinkWebClient(private val context: Context) : WebClientListenerAdapter() {
        /**
         * Returning true after routing stops the web view from loading the link. A null request,
         * or a link without the marker, falls through to the adapter's default handling.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            DebugLog.logger.logDebugTagged("PlatformH5WebView", view?.url.toString())
            request?.let {
                val link = request.url.toString()
                DebugLog.logger.logDebugTagged("PlatformH5WebView", link.toString())
                // Links marked as push targets are routed natively instead of loaded in the page
                if (link.contains("_ddtarget=push")) {
                    PushRouter.route(link, context)
                    return true
                }
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Only logs the request. No grant or deny call is made on it here.
         */
        override fun onPermissionRequest(request: PermissionRequest?) {
            DebugLog.logger.logDebugTagged("PlatformH5WebView", request.toString())
        }

    }

    companion object


}
