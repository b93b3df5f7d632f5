/*
 * An open listener with no-op defaults, so a subclass overrides only the events it needs.
 */
package webclient

import android.view.View
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView

/** A HogeWebView's page events; each default lets the web view go on as it would. */
open class SimpleWebClientListener {
    /**
     * Returning false lets the WebView load the url itself.
     */
    open fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false

    open fun onPageFinished(view: WebView?, url: String?) {}

    /**
     * The default neither grants nor denies the request.
     */
    open fun onPermissionRequest(request: PermissionRequest?) {}

    open fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {}

    open fun onHideCustomView() {}
}
