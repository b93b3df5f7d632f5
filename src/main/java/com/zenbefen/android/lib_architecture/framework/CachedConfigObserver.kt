/*
 * Logs that config was read from the cache and hands each received string map to
 * ConfigCenter.storeConfigMap; errors are only logged under the ConfigCenter tag.
 */
package com.zenbefen.android.lib_architecture.framework

import app.debuglog.DebugLog
import network.ResultObserver

/**
 * 缓存配置信息请求
 */
class CachedConfigObserver : ResultObserver<Map<String, String>> {
    override fun onError(e: Throwable) {
        DebugLog.exception("ConfigCenter", e)
    }


    override fun onComplete() {}

    override fun onSubscribe() {}

    override fun onNext(t: Map<String, String>) {
        DebugLog.info("ConfigCenter", "从缓存读取配置文件信息 ---- 成功")
        ConfigCenter.storeConfigMap(t)
    }
}
