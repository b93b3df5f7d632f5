/*
 * A process-wide registry of live HogeWebViews in creation order. topHogeWebView returns the
 * latest one still registered, or null when none is.
 */
package com.zenbefen.android.hoowebsdk.webview.framework.external

/** Keeps the HogeWebViews that are open, the newest last. */
class HogeWebViewSDK private constructor() {
    private val webViews = ArrayList<HogeWebView>()

    fun topHogeWebView(): HogeWebView? = webViews.lastOrNull()

    internal fun add(webView: HogeWebView) = webViews.add(webView)

    internal fun remove(webView: HogeWebView) = webViews.remove(webView)

    companion object {
        // Created when the class loads, and every caller shares this one instance.
        private val instance = HogeWebViewSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}
