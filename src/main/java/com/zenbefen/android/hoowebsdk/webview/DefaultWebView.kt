package com.zenbefen.android.hoowebsdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.webkit.WebView
import com.zenbefen.android.hoowebsdk.webview.framework.external.IWebView

/** Android's WebView as a HogeWebView's IWebView. */
class DefaultWebView(context: Context) : WebView(context), IWebView {
    private var onUpTouchEventListener: ((MotionEvent?) -> Unit)? = null

    fun setOnUpTouchEventListener(listener: (MotionEvent?) -> Unit) {
        onUpTouchEventListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) onUpTouchEventListener?.invoke(event)
        return super.onTouchEvent(event)
    }

    override fun callJsMethod(method: String?, arguments: String, callback: (String?) -> Unit) {
        if (method.isNullOrEmpty()) return
        evaluateJavascript("$method($arguments)") { callback(it) }
    }
}
