/*
 * Keeps one loading dialog bound to a page. init must run for the page before show does anything,
 * and dismiss closes the dialog.
 */
package app.loading

import android.app.Activity
import dialog.LoadingDialog

/**
 * 全局加载框：init绑定当前页面，show/dismiss
 */
object LoadingDialogManager {
    private var dialog: LoadingDialog? = null

    // A new page gets a new dialog; the old one is closed.
    fun init(activity: Activity?) {
        // A null activity, or the dialog's current owner, leaves the existing dialog as it is.
        if (activity == null || dialog?.ownerActivity === activity) return
        dismiss()
        dialog = LoadingDialog(activity).apply { setOwnerActivity(activity) }
    }

    fun show(message: String) {
        // Shows only while the owner page is not finishing. Before any init it does nothing.
        dialog?.takeIf { it.ownerActivity?.isFinishing == false }?.show()
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
