/*
 * Shows a non-cancelable AlertDialog and reports the button pressed to a Listener.
 */
package vc

import android.app.Activity
import android.app.AlertDialog

/**
 * 权限说明弹窗
 */
object PermissionDialog {

    interface Listener {
        fun onCancel()

        fun onConfirm()
    }

    /** lineSpacing and tag style the message in the app's own dialog; this plain dialog takes no style. */
    fun show(
        activity: Activity, title: String, message: String, confirm: String, cancel: String,
        lineSpacing: Float, tag: String, listener: Listener
    ) {
        // Because the dialog is not cancelable, back presses and outside taps do not close it; it
        // closes through its two buttons, each of which calls the listener.
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(confirm) { _, _ -> listener.onConfirm() }
            .setNegativeButton(cancel) { _, _ -> listener.onCancel() }
            .show()
    }
}
