/*
 * Checks that, once the home ad popup appears over HomeActivity, Flutter's getCurrentOnTabBar
 * query still reports the home tab as current. The activity is torn down and the ad cleared in
 * finally so the process-wide LiveData holds nothing for later tests.
 */
package com.zenbefen.android.mod_home.activity

import android.os.Looper
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.mod_home.activity.HomeActivity
import launch.interceptor.callNative
import launch.interceptor.loadShippedConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CurrentTabTest {
    @Test
    fun theHomeTabStaysCurrentOnceTheHomeAdsImageLoads() {
        loadShippedConfig()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        try {
            ConfigCenter.homeAd.value = AdvertisementBean(mapOf("url" to "http://localhost/ad.png"))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the popup loads its image through Glide
            // callNative returns the replies as a list, and exactly one reply, true, is expected.
            assertEquals(listOf(true), callNative("getCurrentOnTabBar"))
        } finally {
            ConfigCenter.homeAd.value = null
            home.pause().stop().destroy()
        }
    }
}
