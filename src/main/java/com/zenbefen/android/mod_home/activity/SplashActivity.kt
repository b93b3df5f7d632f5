package com.zenbefen.android.mod_home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.launcher.LauncherCenter
import app.launcher.LauncherRequest

/**
 * The launch activity: runs the launch chain in its content view, then opens the home activity.
 */
class SplashActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        LauncherCenter.observeFlowFinished(this) { finished ->
            if (finished) {
                container.visibility = View.GONE
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }
        LauncherCenter.startChain(LauncherRequest(container))
    }
}
