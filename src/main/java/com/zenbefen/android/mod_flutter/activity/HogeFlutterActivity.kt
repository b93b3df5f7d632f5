package com.zenbefen.android.mod_flutter.activity

import app.activity.ActivityCallback
import backpress.OnBackPressedListener
import com.idlefish.flutterboost.containers.FlutterBoostActivity

/**
 * flutter页面容器
 */
open class HogeFlutterActivity : FlutterBoostActivity() {
    private val callbacks = ArrayList<ActivityCallback>()
    private val backPressedListeners = ArrayList<OnBackPressedListener>()

    fun registerCallback(callback: ActivityCallback) {
        callbacks.add(callback)
    }

    fun addOnBackPressedListener(listener: OnBackPressedListener) {
        backPressedListeners.add(listener)
    }

    override fun onResume() {
        super.onResume()
        callbacks.forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        backPressedListeners.forEach { it.onPause() }
    }

    override fun onBackPressed() {
        // The first listener that handles it stops the page from closing.
        if (backPressedListeners.none { it.onBackPressed() }) super.onBackPressed()
    }
}
