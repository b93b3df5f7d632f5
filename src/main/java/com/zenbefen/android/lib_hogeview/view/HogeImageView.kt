package com.zenbefen.android.lib_hogeview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/**
 * The app's image view.
 */
open class HogeImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ImageView(context, attrs)
