/*
 * Takes each string result as ConfigCenter's theme config directory, then reloads the theme from
 * file; errors and completion are ignored.
 */
package com.zenbefen.android.lib_architecture.framework

import network.ResultObserver

/**
 * 多主题配置观察者
 */
class ApplyStringObserver : ResultObserver<String> {
    override fun onError(e: Throwable) {}

    override fun onSubscribe() {}

    override fun onNext(t: String) {
        ConfigCenter.apply {
            themeConfigDir = t
            loadThemeFromFile()
        }

    }

    override fun onComplete() {}
}
