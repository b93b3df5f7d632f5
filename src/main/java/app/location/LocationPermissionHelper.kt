/*
 * Checks and requests PermissionHelper's location permission set. request reports a single
 * Boolean, which is true only when every permission in the set was granted.
 */
package app.location

import com.blankj.utilcode.util.PermissionUtils
import com.zenbefen.android.lib_base.base.BaseApplication
import permission.PermissionHelper

/**
 * 定位权限
 */
object LocationPermissionHelper {
    fun isGranted() = PermissionHelper.hasPermissions(BaseApplication.getAppContext(), PermissionHelper.getLocationPermissions())

    fun request(result: (Boolean) -> Unit) {
        PermissionUtils.permission(*PermissionHelper.getLocationPermissions())
            .callback { isAllGranted, _, _, _ -> result(isAllGranted) }
            .request()
    }
}
