/*
 * Abstract base that holds a config version string and nullable ApiBean slots for splash, float,
 * home, dynamic and launch settings. Subclasses implement the hooks for requesting config with
 * keys and a string callback, refreshing, fetching remotely, recording events, resolving slot
 * indexes and giving a key.
 */
package com.zenbefen.android.lib_architecture.framework

import com.zenbefen.android.lib_architecture.model.ApiBean

abstract class BaseApiConfig {

    /**
     * 配置版本号
     */
    var configVersion = ""

    /**
     * 启动广告配置对象
     */
    var splashBean: ApiBean? = null

    /**
     * 浮窗广告配置对象
     */
    var floatBean: ApiBean? = null

    /**
     * 应用内广播对象
     */
    var homeBean: ApiBean? = null

    /**
     * 动效文件对象
     */
    var dynamicBean: ApiBean? = null
    /**
     * 应用不同slot位置缓存集合
     */
    var launchBean: ApiBean? = null

    abstract fun requestConfig(
        keys: Map<String, Any>,
        fetchKeysRequest: (String) -> Unit
    )


    abstract fun refresh()

    abstract fun fetchRemote(request: (String) -> Unit)


    abstract fun recordEvent(type: String, index: Int)


    abstract fun getSlotIndex(id: String): Int


    abstract fun getKey(): String

    companion object {
    }

}
