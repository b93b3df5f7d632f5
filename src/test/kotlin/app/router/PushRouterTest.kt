package app.router

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.callback.CallbackRegistry
import app.web.WebContainerActivity
import com.zenbefen.android.comp_scan.ScanActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_home.activity.HomeActivity
import launch.interceptor.loadShippedConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushRouterTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * nextStartedActivity removes the intent it returns, so each call gives the next one started.
     */
    private fun next(): Intent = shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity

    @Test
    fun appCommandsReachTheirEvents() {
        assertTrue(PushRouter.route("selectTabBar?sign=news", activity))
        // The event carries sign both at the top level and inside a params map.
        assertEquals(mapOf("sign" to "news", "params" to mapOf("sign" to "news")),
            CallbackRegistry.get("EventNavigationHomeTabBySign", Map::class.java).value)
        assertTrue(PushRouter.route("closeDrawer", activity))
        assertEquals(true, CallbackRegistry.get("EventCloseDrawer", Boolean::class.java).value)
        assertTrue(PushRouter.route("popRoot", activity))
        val home = next()
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        // FLAG_ACTIVITY_CLEAR_TOP must be set, so the home page comes back by clearing what is
        // above it.
        assertTrue(home.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0)
    }

    @Test
    fun webLinksOpenTheWebContainerAndWebCommandsCloseIt() {
        assertTrue(PushRouter.route("https://example.com/a?b=1", activity))
        val intent = next()
        assertEquals(WebContainerActivity::class.java.name, intent.component?.className)
        assertEquals("https://example.com/a?b=1", intent.getStringExtra("url"))
        // Besides the full link, each query parameter also becomes its own string extra: b gives
        // "1".
        assertEquals("1", intent.getStringExtra("b"))
        val page = Robolectric.buildActivity(WebContainerActivity::class.java, intent).setup().get()
        assertTrue(PushRouter.route("web://closeLast?", activity))
        assertTrue(page.isFinishing)
    }

    @Test
    fun nativePageRoutesOpenTheirActivity() {
        assertTrue(PushRouter.route("hmas://scan/ScanStyle1?disableGoResult=1", activity))
        val intent = next()
        assertEquals(ScanActivity::class.java.name, intent.component?.className)
        // The sign extra comes from the host part of the link.
        assertEquals("scan", intent.getStringExtra("sign"))
    }

    @Test
    fun flutterPageRoutesAndRelativeRoutesOpenAFlutterPage() {
        assertTrue(PushRouter.route("hmas://share/f_hmas_share?title=t", activity))
        val intent = next()
        assertEquals(HogeFlutterActivity::class.java.name, intent.component?.className)
        // For Flutter routes the path segment becomes the url extra; query parameters such as
        // title are not checked here.
        assertEquals("f_hmas_share", intent.getStringExtra("url"))
        // A relative route takes its page name from the config: "mine" is hmas://mine/mine.
        loadShippedConfig()
        assertTrue(PushRouter.route("mine?x=1", activity))
        assertEquals("mine", next().getStringExtra("url"))
    }

    @Test
    fun otherSchemesGoToTheSystemAndUnknownRoutesAreDeclined() {
        assertTrue(PushRouter.route("tel:10086", activity))
        val call = next()
        assertEquals(Intent.ACTION_VIEW, call.action)
        assertEquals(Uri.parse("tel:10086"), call.data)
        assertFalse(PushRouter.route("nosuchpage", activity))
        // Runs whatever the routing posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
