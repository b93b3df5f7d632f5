/*
 * Passes each received string map to ConfigCenter.storeConfigMap after logging the event; errors
 * are logged, and subscribe and complete do nothing.
 */
package com.zenbefen.android.lib_architecture.framework

import app.debuglog.DebugLog
import network.ResultObserver

/**
 * 配置信息observer
 */
class ConfigCenterMapObserver : ResultObserver<Map<String, String>> {
    override fun onError(e: Throwable) {
        DebugLog.exception("ConfigCenter", e)
    }

    override fun onSubscribe() {}

    override fun onNext(t: Map<String, String>) {
        DebugLog.info("ConfigCenter", "onNext")
        ConfigCenter.storeConfigMap(t)
    }

    override fun onComplete() {}
}
