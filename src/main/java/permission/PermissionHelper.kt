/*
 * Checks runtime permissions and supplies the permission set for each feature, choosing the media
 * permissions by API level. The Callback interface maps PermissionRequester's onConfirm and
 * onCancel onto confirm and cancel.
 */
package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.permission.PermissionRequester
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * 权限组与权限检查
 */
object PermissionHelper {

    /** Answer of the explain dialog: confirm goes on to the request, cancel ends it. */
    interface Callback : PermissionRequester.Callback {
        fun confirm()

        fun cancel()

        /**
         * Implementers only write confirm and cancel; these defaults forward the requester's calls
         * to them.
         */
        override fun onConfirm() = confirm()

        override fun onCancel() = cancel()
    }

    /**
     * True only when every permission is granted, so an empty array yields true.
     */
    fun hasPermissions(context: Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** The permissions not yet granted; all = false stops at the first. */
    fun getDeniedPermissions(all: Boolean, vararg permissions: String): List<String> {
        // Each permission is checked alone against the application context and the input order is
        // kept. For example, camera and audio both denied with all = false gives just camera.
        val denied = permissions.filterNot { hasPermissions(BaseApplication.getAppContext(), arrayOf(it)) }
        return if (all) denied else denied.take(1)
    }

    fun getCalendarPermissions() = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /**
     * From API 33, images need READ_MEDIA_IMAGES; earlier levels use READ_EXTERNAL_STORAGE, the
     * same permission videos fall back to.
     */
    fun getImagePermissions() = if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    fun getVideoPermissions() = if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
    else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    /**
     * Coarse and fine location are always asked for together.
     */
    fun getLocationPermissions() = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    fun getRecordPermissions() = arrayOf(Manifest.permission.RECORD_AUDIO)
}
