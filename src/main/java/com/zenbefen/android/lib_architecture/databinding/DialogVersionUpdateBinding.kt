/*
 * A hand-written binding for the update dialog. Views are looked up once by id, and a missing id
 * throws at once. setVariable accepts no variables.
 */
package com.zenbefen.android.lib_architecture.databinding

import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.databinding.ViewDataBinding
import com.zenbefen.android.lib_architecture.R

/**
 * Binding of layout dialog_version_update.
 */
class DialogVersionUpdateBinding(root: View) : ViewDataBinding(root) {
    val pbUpdate: ProgressBar = root.findViewById<ProgressBar>(R.id.pb_update)!!
    val confirm: Button = root.findViewById<Button>(R.id.confirm)!!
    val close: Button = root.findViewById<Button>(R.id.close)!!
    /** The version reply the dialog is for (layout variable newVersion). */
    var newVersion: Any? = null

    override fun setVariable(variableId: Int, value: Any?) = false
}

/** State of the update bar: 2 shows the download progress, other states spin. */
fun ProgressBar.setStateType(type: Int) {
    // Type 2 shows determinate progress, and 0, 1 or any other value leaves the bar spinning.
    isIndeterminate = type != 2
}
