package com.zenbefen.android.lib_hogeview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * The app's text view.
 */
open class HogeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TextView(context, attrs)
