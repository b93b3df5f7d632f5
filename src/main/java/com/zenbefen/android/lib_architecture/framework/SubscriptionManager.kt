/*
 * Stores subscription states per user in shared preferences, as one JSON object under each
 * deviceToken key. The states() accessor reloads that object whenever deviceToken differs from the
 * token last loaded, so assigning deviceToken switches users. reloadAll forces the next read to
 * come from storage. saveSubscribe writes the whole object back after every change.
 */
package com.zenbefen.android.lib_architecture.framework

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseApplication
import org.json.JSONArray
import org.json.JSONObject

/**
 * 订阅状态：按用户（deviceToken）保存在本地，subscribeID -> 0/1
 */
object SubscriptionManager {
    private val storageInstance by lazy { Storage(BaseApplication.getAppContext()) }

    fun getStorage(): Storage? = storageInstance

    class Storage(context: Context) {
        private val prefs = context.getSharedPreferences("hmas_subscribe", Context.MODE_PRIVATE)
        private var loadedToken: String? = null
        private var states = JSONObject()

        var deviceToken = ""

        private fun states(): JSONObject {
            if (loadedToken != deviceToken) {
                states = JSONObject(prefs.getString(deviceToken, null) ?: "{}")
                loadedToken = deviceToken
            }
            return states
        }

        fun reloadAll() {
            loadedToken = null
        }

        // The saved state of one subscription, 0 when none.
        fun getSubscribed(subscribeID: String): Int = states().optInt(subscribeID, 0)

        fun saveSubscribe(subscribeID: String, isSubscribed: Int) {
            prefs.edit().putString(deviceToken, states().put(subscribeID, isSubscribed).toString()).apply()
        }

        // The subscribed ids as a JSON array.
        fun getSubscribedArray(): String {
            val ids = JSONArray()
            // states() runs first and loads the map, so the plain states field read inside the
            // loop is that same object.
            states().keys().forEach { if (states.optInt(it) == 1) ids.put(it) }
            return ids.toString()
        }
    }
}
