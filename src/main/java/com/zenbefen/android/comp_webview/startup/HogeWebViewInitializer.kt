/*
 * Static slots for one share callback and one share-result callback. Assigning a slot replaces the
 * previous callback.
 */
package com.zenbefen.android.comp_webview.startup

/** Web-side callbacks that native code answers later (share result). */
object HogeWebViewInitializer {
    fun interface CallBackFunction {
        fun onCallBack(data: String)
    }

    var shareCallBackFunction: CallBackFunction? = null
    var shareResultCallBackFunction: CallBackFunction? = null
}
