/*
 * Exercises the privacy step through its dialog buttons and its HTML builder. Confirming must
 * finish the chain and cache the app's version code under version_code. Closing must leave the
 * chain unfinished and finish the activity.
 */
package launch.interceptor

import android.view.View
import app.common.CacheUtils
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyInterceptorTest {
    @Test
    fun agreeStoresTheVersionAndContinues() {
        val launch = LaunchSteps(PrivacyPolicyInterceptor())
        launch.container.findViewById<View>(R.id.confirm)!!.performClick()
        launch.idle()
        assertTrue(launch.finished)
        assertEquals(CacheUtils.getVersionCode(launch.activity), ConfigCenter.getStringCache("version_code"))
    }

    @Test
    fun closeStopsTheChainAndTheApp() {
        val launch = LaunchSteps(PrivacyPolicyInterceptor())
        launch.container.findViewById<View>(R.id.close)!!.performClick()
        launch.idle()
        assertFalse(launch.finished)
        assertTrue(launch.activity.isFinishing)
    }

    @Test
    @Config(qualifiers = "w360dp-xxhdpi")
    fun theViewportIsTheScreenWidthInDp() {
        assertTrue(PrivacyPolicyInterceptor().getBaseUrlHtml("").contains("width=360,"))
    }
}
