package com.zenbefen.android.lib_architecture.base

import androidx.fragment.app.FragmentActivity

/**
 * 页面基类：页面重新获得焦点（其上的弹窗关闭）时回调onDialogListener
 */
open class BaseMvvmActivity : FragmentActivity() {
    private var onDialogListener: (() -> Unit)? = null

    fun setOnDialogListener(listener: () -> Unit) {
        onDialogListener = listener
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) onDialogListener?.invoke()
    }
}
