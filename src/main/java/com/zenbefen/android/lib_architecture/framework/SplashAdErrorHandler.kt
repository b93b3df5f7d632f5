/*
 * Logs a splash ad failure together with the throwable's message, which prints as null when
 * absent.
 */
package com.zenbefen.android.lib_architecture.framework

import app.debuglog.DebugLog

/**
 * 启动广告失败处理
 */
object SplashAdErrorHandler : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        DebugLog.error("ConfigCenter", "launcher ad failed !!! ${error.message}")
    }
}
