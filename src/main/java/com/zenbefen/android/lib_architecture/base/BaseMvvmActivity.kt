/*
 * A base activity with one replaceable callback that runs each time the window gains focus. It
 * also writes the result of the install-permission request into ConfigCenter's LiveData.
 */
package com.zenbefen.android.lib_architecture.base

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import com.zenbefen.android.lib_architecture.framework.ConfigCenter

/**
 * 页面基类：页面重新获得焦点（其上的弹窗关闭）时回调onDialogListener；安装权限设置页返回时通知ApkDownloadInstaller
 */
open class BaseMvvmActivity : FragmentActivity() {
    private var onDialogListener: (() -> Unit)? = null

    fun setOnDialogListener(listener: () -> Unit) {
        onDialogListener = listener
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Runs on every focus gain, not just once, and only the last listener that was set is
        // kept.
        if (hasFocus) onDialogListener?.invoke()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs first, so fragments get their results before the permission value is updated.
        super.onActivityResult(requestCode, resultCode, data)
        // 10008：申请安装权限的请求码
        if (requestCode == 10008) ConfigCenter.getInstallPermissionGranted().value = packageManager.canRequestPackageInstalls()
    }
}
