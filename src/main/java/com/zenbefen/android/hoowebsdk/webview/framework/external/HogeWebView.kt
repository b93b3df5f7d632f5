/*
 * Wraps a DefaultWebView in a FrameLayout and passes its page and Chrome events to one
 * SimpleWebClientListener, which can be replaced or cleared at any time. Every instance registers
 * with HogeWebViewSDK when it is built. release takes it out of that registry and destroys the
 * WebView. Overlay views are AbsoluteLayout children of the inner WebView. renderViews is a
 * separate map from name to view, and customArguments is a JSON string that starts as an empty
 * object.
 */
package com.zenbefen.android.hoowebsdk.webview.framework.external

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsoluteLayout
import android.widget.FrameLayout
import com.zenbefen.android.hoowebsdk.webview.DefaultWebView
import com.zenbefen.android.hoowebsdk.webview.adapter.DefaultWebAdapter
import webclient.SimpleWebClientListener

/**
 * The app's web view: a DefaultWebView whose page events go to one SimpleWebClientListener, with
 * the native views laid over the page kept by name.
 */
@Suppress("DEPRECATION")
class HogeWebView(context: Context) : FrameLayout(context) {
    val iWebView: IWebView = DefaultWebView(context)
    /**
     * The same object as iWebView, kept with its concrete type for the WebView calls below.
     */
    private val webView = iWebView as DefaultWebView
    private val renderViews = HashMap<String, View?>()
    private var customArguments = "{}"
    /**
     * Null until setIWebClientListener is called. While it is null, URL loads are not overridden
     * and the other events are dropped.
     */
    private var listener: SimpleWebClientListener? = null

    val contentHeight: Int get() = webView.contentHeight
    val scale: Float get() = webView.scale

    init {
        // The inner view fills this frame, and the DefaultWebAdapter settings are applied at once.
        // setAdapter can apply a different set later.
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        setAdapter(DefaultWebAdapter())
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                listener?.shouldOverrideUrlLoading(view, request) ?: false

            override fun onPageFinished(view: WebView?, url: String?) {
                listener?.onPageFinished(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onPermissionRequest(request: PermissionRequest?) {
                listener?.onPermissionRequest(request)
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                listener?.onShowCustomView(view, callback)
            }

            override fun onHideCustomView() {
                listener?.onHideCustomView()
            }
        }
        // Registering makes this instance the top one in HogeWebViewSDK until release removes it
        // or a newer one is built.
        HogeWebViewSDK.getInstance().add(this)
    }

    fun setAdapter(adapter: DefaultWebAdapter) = adapter.setup(webView)

    fun setIWebClientListener(listener: SimpleWebClientListener?) {
        this.listener = listener
    }

    fun setWebViewBackgroundColor(color: Int) {
        setBackgroundColor(color)
        webView.setBackgroundColor(color)
    }

    /** The attachments JSON (by name) that render views take their data from. */
    fun setCustomArguments(arguments: String) {
        customArguments = arguments
    }

    fun getCustomArguments() = customArguments

    fun addJavascriptInterface(obj: Any, name: String) = webView.addJavascriptInterface(obj, name)

    /** Adds a view over the page (it scrolls with the content) or moves it there. */
    fun placeOverPage(view: View, width: Int, height: Int, left: Int, top: Int) {
        val params = AbsoluteLayout.LayoutParams(width, height, left, top)
        // A view with no parent is added to the inner web view. An attached view only gets the new
        // position params, so it must already be a child of that web view.
        if (view.parent == null) webView.addView(view, params) else view.layoutParams = params
    }

    fun loadUrl(url: String) = webView.loadUrl(url)

    /**
     * An empty baseUrl or historyUrl is passed to loadDataWithBaseURL as null.
     */
    fun loadLocalContent(baseUrl: String, data: String, mimeType: String, encoding: String, historyUrl: String) =
        webView.loadDataWithBaseURL(baseUrl.ifEmpty { null }, data, mimeType, encoding, historyUrl.ifEmpty { null })

    fun evaluateJavascript(script: String, callback: ValueCallback<String>?) = webView.evaluateJavascript(script, callback)

    // scrolling happens in the inner web view
    override fun setOnScrollChangeListener(l: OnScrollChangeListener?) = webView.setOnScrollChangeListener(l)

    fun getRenderView(name: String): View? = renderViews[name]

    fun addRenderView(name: String, view: View?) {
        // A null view can be stored, and getRenderView then returns null, just as it does for an
        // unknown name.
        renderViews[name] = view
    }

    fun release() {
        // Steps run in this order: leave the registry, drop the named views, detach from the
        // parent, stop loading, remove the overlays, and destroy the WebView last.
        HogeWebViewSDK.getInstance().remove(this)
        renderViews.clear()
        (parent as? ViewGroup)?.removeView(this)
        webView.stopLoading()
        webView.removeAllViews()
        webView.destroy()
    }
}
