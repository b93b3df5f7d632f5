/*
 * Starts HomeActivity with the shipped config and lets the main looper run. It then pushes an ad
 * reply with an empty launch list into ConfigCenter.homeAd and checks that no snack bar image view
 * appears.
 */
package app.ads

import android.os.Looper
import android.view.View
import app.common2.GsonUtil
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.mod_home.activity.HomeActivity
import launch.interceptor.loadShippedConfig
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A home-ad reply with an empty launch list shows no popup. */
@RunWith(RobolectricTestRunner::class)
class HomeAdEmptyListTest {
    /**
     * The shipped config is loaded before setup, so the activity starts with it already in place.
     */
    private val controller = Robolectric.buildActivity(HomeActivity::class.java).also { loadShippedConfig() }.setup()

    @After
    fun close() {
        // homeAd is shared state, so it is cleared to keep later tests from seeing this reply.
        ConfigCenter.homeAd.value = null
        controller.pause().stop().destroy()
    }

    @Test
    fun anEmptyLaunchListShowsNoPopup() {
        // Half a second of main-looper time lets work the activity posted at startup run before
        // the reply arrives.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        ConfigCenter.homeAd.value = GsonUtil.fromJson("""{"launch": []}""", AdvertisementBean::class.java)
        // Runs whatever setting the new value posted before the view tree is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().findViewById<View>(R.id.snack_bar_image))
    }
}
