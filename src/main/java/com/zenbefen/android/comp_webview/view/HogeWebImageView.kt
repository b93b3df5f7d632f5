package com.zenbefen.android.comp_webview.view

import android.content.Context
import com.zenbefen.android.lib_hogeview.view.HogeImageView

/** An image laid over a web page. */
class HogeWebImageView(context: Context) : HogeImageView(context)
