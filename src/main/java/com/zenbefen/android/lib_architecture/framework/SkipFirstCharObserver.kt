/*
 * Stores each received string, minus its first character, as ConfigCenter.newsVersion.
 */
package com.zenbefen.android.lib_architecture.framework

import network.ResultObserver

/**
 * 新闻版本号观察者（去除首字符）
 */
class SkipFirstCharObserver : ResultObserver<String> {
    override fun onError(e: Throwable) {}

    override fun onSubscribe() {}

    override fun onNext(t: String) {
        // Example: "v12" becomes "12"; strings of length zero or one leave newsVersion unchanged.
        if (t.length > 1) {
            ConfigCenter.newsVersion = t.substring(1, t.length)
        }
    }

    override fun onComplete() {}
}
