package com.zenbefen.android.comp_webview.view

import android.content.Context
import android.view.View
import com.zenbefen.android.lib_hogeview.view.HogeImageView

/** An image laid over a web page. */
class HogeWebImageView(context: Context) : HogeImageView(context) {
    fun setOnLongClickListener2(listener: (View) -> Boolean) = setOnLongClickListener { listener(it) }
}
