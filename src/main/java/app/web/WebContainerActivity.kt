/*
 * An activity that holds a plain WebView with JavaScript on. It loads the url extra, or an empty
 * string when the extra is missing, and is listed in WebPageManager under the uniqueSign extra
 * while it is alive.
 */
package app.web

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import app.route.WebPageManager
import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 默认网页容器：加载传入的 url
 */
@Route(path = "/web/Default")
class WebContainerActivity : Activity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        // A bare WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url") ?: "")
        WebPageManager.add(intent.getStringExtra("uniqueSign"), this)
    }

    override fun onDestroy() {
        WebPageManager.remove(this)
        webView.destroy()
        super.onDestroy()
    }
}
