// Stand-in for Getui push (com.igexin.sdk): no push server here; it keeps the switch and a client id made on this device.
package com.igexin.sdk

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import java.util.UUID

class PushManager private constructor() {
    private var initialized = false

    fun initialize(context: Context, serviceClass: Class<*>) {
        initialized = true
    }

    /**
     * The body is empty, so no message or client-id event ever reaches the given service, unlike
     * Getui, which delivers them there.
     */
    fun registerPushIntentService(context: Context, serviceClass: Class<*>) {}

    fun areNotificationsEnabled(context: Context) = NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isPushTurnedOn(context: Context) = prefs(context).getBoolean("push_on", false)

    fun turnOnPush(context: Context) {
        prefs(context).edit().putBoolean("push_on", true).apply()
    }

    /** The device's id once initialised with push on, else null. */
    fun getClientid(context: Context): String? {
        if (!initialized || !isPushTurnedOn(context)) return null
        val prefs = prefs(context)
        return prefs.getString("cid", null) ?: UUID.randomUUID().toString().replace("-", "").also {
            prefs.edit().putString("cid", it).apply()
        }
    }

    private fun prefs(context: Context) = context.getSharedPreferences("getui", Context.MODE_PRIVATE)

    companion object {
        private val instance = PushManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
