/*
 * Applies the WebSettings a HogeWebView starts with. setup is open, so a subclass can change them,
 * and HogeWebView.setAdapter can apply another adapter later.
 */
package com.zenbefen.android.hoowebsdk.webview.adapter

import android.annotation.SuppressLint
import android.webkit.WebSettings
import android.webkit.WebView

/** The settings a HogeWebView gives its web view. */
open class DefaultWebAdapter {
    @SuppressLint("SetJavaScriptEnabled")
    open fun setup(webView: WebView) {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            // Compatibility mode lets an HTTPS page load some HTTP content, such as images.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }
}
