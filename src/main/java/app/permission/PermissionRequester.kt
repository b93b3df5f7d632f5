/*
 * Shows the app's own explanation dialog, listing the permissions by short name. The dialog cannot
 * be cancelled, so the user must press a button, and exactly one Callback method runs.
 */
package app.permission

import android.app.AlertDialog
import android.content.Context
import app.common2.ColorUtils
import com.zenbefen.android.lib_base.R

/**
 * 权限申请说明：先弹出应用自己的说明框，确认后才由调用方发起系统申请
 */
object PermissionRequester {

    interface Callback {
        fun onConfirm()

        fun onCancel()
    }

    fun request(context: Context, permissions: Array<String>, callback: Callback) {
        AlertDialog.Builder(context)
            .setTitle(ColorUtils.getResourceString(R.string.hmas_permission_apply))
            .setMessage(context.getString(R.string.hmas_permission_request_tip, names(permissions)))
            .setCancelable(false)
            .setPositiveButton(ColorUtils.getResourceString(R.string.hmas_agree)) { _, _ -> callback.onConfirm() }
            .setNegativeButton(ColorUtils.getResourceString(R.string.hmas_cancel)) { _, _ -> callback.onCancel() }
            .show()
    }

    /** The text shown when the permissions were denied for good: where to turn them on. */
    fun getDeniedTip(context: Context, permissions: Array<String>): String =
        context.getString(R.string.hmas_permission_denied_tip, names(permissions))

    /**
     * Keeps the text after the last dot, so android.permission.CAMERA and
     * android.permission.RECORD_AUDIO give "CAMERA、RECORD_AUDIO".
     */
    private fun names(permissions: Array<String>) = permissions.joinToString("、") { it.substringAfterLast('.') }
}
