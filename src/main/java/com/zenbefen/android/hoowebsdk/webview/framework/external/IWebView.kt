package com.zenbefen.android.hoowebsdk.webview.framework.external

/** The web view inside a HogeWebView. */
interface IWebView {
    /** Calls the page's JS function [method] with [arguments] (JSON); [callback] gets its result. */
    fun callJsMethod(method: String?, arguments: String, callback: (String?) -> Unit)
}
