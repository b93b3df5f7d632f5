/*
 * Hosts a Flutter page in a FlutterBoost activity and adds native hooks. Registered callbacks are
 * told about resume, and back-press listeners are told about pause. Back presses go first to the
 * shared video player, but only when the player belongs to this activity, then to the listeners in
 * order. The page closes only if neither handles the press. After the install-permission request
 * returns, the result is written to ConfigCenter.
 */
package com.zenbefen.android.mod_flutter.activity

import android.content.Intent
import app.activity.ActivityCallback
import app.common2.DisplayUtils
import app.player.VideoPlayerController
import backpress.OnBackPressedListener
import com.idlefish.flutterboost.containers.FlutterBoostActivity
import com.zenbefen.android.lib_architecture.framework.ConfigCenter

/**
 * flutter页面容器
 */
open class HogeFlutterActivity : FlutterBoostActivity() {
    /**
     * Callbacks are told about onResume in the order they were registered.
     */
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
        // Back-press listeners, not the ActivityCallbacks, are the ones told about pause.
        backPressedListeners.forEach { it.onPause() }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 10008：申请安装权限的请求码
        if (requestCode == 10008) ConfigCenter.getInstallPermissionGranted().value = packageManager.canRequestPackageInstalls()
    }

    /**
     * The comparison with this ensures a player opened from another activity never takes this
     * page's back presses.
     */
    override fun onBackPressed() {
        // A native video player on this page goes first (fullscreen: back leaves fullscreen).
        if (DisplayUtils.findActivity(VideoPlayerController.getInstance().getPlayer()?.mContext) === this && VideoPlayerController.getInstance().onBackPressed()) return
        // The first listener that handles it stops the page from closing.
        if (backPressedListeners.none { it.onBackPressed() }) super.onBackPressed()
    }
}
