package com.zenbefen.android.lib_architecture.base

import app.common.QrUtils
import app.common2.FoldScreenUtil
import app.context.AppContext
import app.qr.QrDecoder
import com.alibaba.android.arouter.launcher.ARouter
import app.common2.NetworkMonitor
import app.crash.CrashHandler
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * The app's Application: starts the app's services.
 */
class HMASApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        ARouter.init(this)
        QrUtils.decoder = QrDecoder
        CrashHandler.instance.init(this)
        NetworkMonitor.register(this)
        FoldScreenUtil.registerCallbacks(this)
    }

    fun isAppForegrounded() = AppContext.getInstance().isForeground
}
