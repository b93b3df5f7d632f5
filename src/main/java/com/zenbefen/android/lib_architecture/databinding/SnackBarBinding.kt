/*
 * A binding for the ad popup layout, with an image view and a close label. Both are found once by
 * id, a missing id throws, and no layout variables are accepted.
 */
package com.zenbefen.android.lib_architecture.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import com.zenbefen.android.lib_architecture.R

/**
 * Binding of layout snack_bar, the home ad popup.
 */
class SnackBarBinding(root: View) : ViewDataBinding(root) {
    val image: ImageView = root.findViewById<ImageView>(R.id.snack_bar_image)!!
    val close: TextView = root.findViewById<TextView>(R.id.snack_bar_close)!!

    override fun setVariable(variableId: Int, value: Any?) = false
}
