/*
 * A WebView that implements IWebView and passes taps and long presses to native child views laid
 * over the page. Every touch event goes to a GestureDetector and then to the WebView as well, so
 * the page still scrolls while the view under the finger gets the click.
 */
package com.zenbefen.android.hoowebsdk.webview

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.AbsoluteLayout
import com.zenbefen.android.hoowebsdk.webview.framework.external.IWebView

/** Android's WebView as a HogeWebView's IWebView. */
class DefaultWebView(context: Context) : WebView(context), IWebView {
    private var onUpTouchEventListener: ((MotionEvent?) -> Unit)? = null

    // Views laid over the page take no touches (the page scrolls under them); a tap or long press goes to the top one.
    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = viewAt(e)?.performClick() ?: false
        override fun onLongPress(e: MotionEvent) { viewAt(e)?.performLongClick() }
    })

    /**
     * Children are tested from the last added to the first, so the topmost one wins, and children
     * without AbsoluteLayout params are skipped. Child positions are in content coordinates, which
     * is why scrollX and scrollY are added: a tap at x 50 with scrollX 100 hits a view at x 120 of
     * width 40, because 30 is in 0..40.
     */
    private fun viewAt(e: MotionEvent): View? = (childCount - 1 downTo 0).map { getChildAt(it) }.firstOrNull {
        val at = it.layoutParams as? AbsoluteLayout.LayoutParams ?: return@firstOrNull false
        e.x + scrollX - at.x in 0f..at.width.toFloat() && e.y + scrollY - at.y in 0f..at.height.toFloat()
    }

    fun setOnUpTouchEventListener(listener: (MotionEvent?) -> Unit) {
        onUpTouchEventListener = listener
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) onUpTouchEventListener?.invoke(event)
        event?.let { gestures.onTouchEvent(it) }
        return super.onTouchEvent(event)
    }

    override fun callJsMethod(method: String?, arguments: String, callback: (String?) -> Unit) {
        if (method.isNullOrEmpty()) return
        // The script is built as method(arguments), so arguments must be valid JS such as a JSON
        // literal. The callback gets the JSON-encoded result that evaluateJavascript returns.
        evaluateJavascript("$method($arguments)") { callback(it) }
    }
}
