/*
 * Logs a fixed home-ad failure message; the throwable itself is not logged.
 */
package com.zenbefen.android.lib_architecture.framework

import app.debuglog.DebugLog

/**
 * 引用内广告失败处理
 */
object HomeAdErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        DebugLog.error("ConfigCenter", "home ad failed !!!")
    }

}
