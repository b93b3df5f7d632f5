/*
 * Checks the draw-over-other-apps permission, explains it in a dialog and opens the system page
 * where it is granted. The dialog's answer reaches the caller through Callback.
 */
package app.floatwindow

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

/**
 * 悬浮窗权限：检查、说明弹窗、打开设置页
 */
object FloatWindowPermission {
    interface Callback {
        fun confirmSetting()
        fun confirmRefuse()
        fun confirmWaiting()
    }

    /**
     * Below API 23 the permission is granted at install, so the check passes even for a null
     * activity. From API 23 on, a null activity fails.
     */
    fun hasPermission(activity: Activity?): Boolean =
        Build.VERSION.SDK_INT < 23 || (activity != null && Settings.canDrawOverlays(activity))

    fun request(activity: Activity?, message: String, callback: Callback) {
        // A null activity returns with no dialog and no callback. OK calls confirmSetting, Cancel
        // calls confirmRefuse, and back or an outside tap calls confirmWaiting.
        AlertDialog.Builder(activity ?: return)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.confirmSetting() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> callback.confirmRefuse() }
            .setOnCancelListener { callback.confirmWaiting() }
            .show()
    }

    fun openSetting(activity: Activity?) {
        // Opens the overlay permission screen for this package. A null activity does nothing.
        activity?.startActivity(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.packageName))
        )
    }
}
