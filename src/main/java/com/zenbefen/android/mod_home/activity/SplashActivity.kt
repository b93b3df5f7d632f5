/*
 * Runs an ordered chain of launch interceptors inside a full-screen container, then opens
 * HomeActivity and finishes. The guide and privacy-policy steps are added only when the cached
 * first-launch flag is set. When the chain reports that it has finished, the flag is cleared, the
 * container is hidden and the home page is started. The observer is registered before the chain
 * starts, so the finish signal is never missed.
 */
package com.zenbefen.android.mod_home.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import app.launcher.LauncherCenter
import app.launcher.LauncherRequest
import app.tracker.Tracker
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import launch.interceptor.AdvertisementInterceptor
import launch.interceptor.GuideInterceptor
import launch.interceptor.LowVersionSplashInterceptor
import launch.interceptor.PrivacyPolicyInterceptor
import launch.interceptor.SplashInterceptor

/**
 * The launch activity: runs the launch chain in its content view, then opens the home activity.
 */
class SplashActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        // Set by ConfigCenter when the app version changed (a first install too), cleared when
        // the chain has run to its end.
        val firstLaunch = ConfigCenter.getCachedValue("application_first_installation", Boolean::class.java, true)
        // Clearing first keeps a recreated activity from stacking a second copy of each
        // interceptor.
        LauncherCenter.clearInterceptors()
        // Steps run in reverse order of adding: low-version splash, privacy policy, theme splash,
        // guide, splash ads.
        LauncherCenter.addInterceptor(AdvertisementInterceptor())
        if (firstLaunch) LauncherCenter.addInterceptor(GuideInterceptor())
        LauncherCenter.addInterceptor(SplashInterceptor())
        // Tracker.track is called right away only on launches that are not the first; on a first
        // launch it is not called here.
        if (firstLaunch) LauncherCenter.addInterceptor(PrivacyPolicyInterceptor()) else Tracker.track()
        LauncherCenter.addInterceptor(LowVersionSplashInterceptor())
        // Only a true value acts. Marking the first install happens only here, so a chain that
        // never finishes leaves the guide and privacy steps in place for the next launch.
        LauncherCenter.observeFlowFinished(this) { finished ->
            if (finished) {
                ConfigCenter.markFirstInstallation()
                container.visibility = View.GONE
                startActivity(Intent(this, HomeActivity::class.java))
                finish()
            }
        }
        LauncherCenter.startChain(LauncherRequest(container))
    }
}
