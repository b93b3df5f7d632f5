package com.zenbefen.android.lib_architecture.framework

import pipeline.DataObserver

/**
 * 多主题配置观察者
 */
class ApplyStringObserver : DataObserver<String> {
    override fun onError(e: Throwable) {}

    override fun onSubscribe() {}

    override fun onNext(t: String) {
        ConfigCenter.apply {
            // The directory is set before loading, so the theme is read from it.
            setThemeConfigDir(t)
            loadThemeFromFileStatic()
        }

    }

    override fun onComplete() {}
}
