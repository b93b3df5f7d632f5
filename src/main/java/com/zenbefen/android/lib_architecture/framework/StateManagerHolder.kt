/*
 * Keeps one lazily built store of integer states by id, saved in shared preferences as a JSON
 * string under the current config-version key. Callers set the version first. setConfigVersion
 * reloads from storage when the version changes or nothing is loaded yet, and recordEvent writes
 * the whole map back under that key after each change.
 */
package com.zenbefen.android.lib_architecture.framework

import android.content.Context
import com.zenbefen.android.lib_base.base.BaseApplication
import org.json.JSONObject

/** Holds the subscription-state store of the mini-apps. */
object StateManagerHolder {
    private val manager by lazy { StateManager() }

    fun getStateManager(): StateManager? = manager

    /** Subscription states (id -> 0/1), kept per config version (the user's token tail). */
    class StateManager {
        private val prefs = BaseApplication.getInstance().getSharedPreferences("hmas_state_manager", Context.MODE_PRIVATE)
        private var configVersion = ""
        private var states = JSONObject()

        fun setConfigVersion(version: String) {
            if (version != configVersion || states.length() == 0) {
                configVersion = version
                refresh()
            }
        }

        fun recordEvent(id: String, state: Int) {
            states.put(id, state)
            prefs.edit().putString(configVersion, states.toString()).apply()
        }

        /**
         * Ids never recorded read as 0.
         */
        fun getSlotIndex(id: String): Int = states.optInt(id, 0)

        /** The ids whose state is 1, as a JSON array. */
        fun getKey(): String = states.keys().asSequence().filter { states.optInt(it) == 1 }.toList().let { org.json.JSONArray(it).toString() }

        fun refresh() {
            states = JSONObject(prefs.getString(configVersion, null) ?: "{}")
        }
    }
}
