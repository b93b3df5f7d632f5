/*
 * A declared service that cannot be bound, because onBind returns null.
 */
package com.zenbefen.android.comp_getuipush

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 个推推送服务
 */
class GeituiPushService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
}
