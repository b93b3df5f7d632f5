/*
 * Sends unread-badge requests to the endpoint that the main config names under api.badge. The
 * companion's current() reads that entry into an ApiBean and wraps it, so callers get null until
 * the config carries one. fetchRemote and requestConfig both go through send, which joins host and
 * path and turns every parameter key and value into a string, so a null value becomes the text
 * "null". The reply text goes to the callback; on error, send only logs and does not call the
 * callback.
 */
package com.zenbefen.android.lib_architecture.framework

import app.api.ApiClient
import app.common.CacheUtils
import app.common2.GsonUtil
import app.debuglog.DebugLog
import com.google.gson.JsonObject
import com.zenbefen.android.lib_architecture.model.Api
import com.zenbefen.android.lib_architecture.model.ApiBean

/**
 * Unread-message counts from the main config's `api.badge`: a GET answers the counts (with
 * "total"), a POST sends a reduce or clean.
 */
class ApiConfigProvider(private val api: ApiBean) {
    fun fetchRemote(callback: ((String) -> Unit)?) = send("GET", emptyMap<String, String>(), callback)

    fun requestConfig(params: Map<*, *>, callback: ((String) -> Unit)?) = send("POST", params, callback)

    private fun send(method: String, params: Map<*, *>, callback: ((String) -> Unit)?) {
        ApiClient.requestString(
            CacheUtils.joinUrl(api.host, api.path), method,
            params.entries.associate { it.key.toString() to it.value.toString() },
            { callback?.invoke(it) },
            { DebugLog.error("ApiConfigProvider", it) }
        )
    }

    companion object {
        /** null while the main config has no badge API. */
        fun current(): ApiConfigProvider? = ConfigCenter.mainJson?.api
            ?.let { GsonUtil.getElement(it, "badge") as JsonObject? }
            ?.let { GsonUtil.fromJsonElement(it, Api::class.java).api }
            ?.let { ApiConfigProvider(it) }
    }
}
