/*
 * Serves a copy of the server data from a local ApiServer, points the badge API at it, starts
 * HomeActivity and checks the unread total on tab 1's badge. It then rewrites the served file and
 * asks again through the Flutter native channel. reset tears down the activity and server and
 * clears shared statics, so later tests start from the shipped config.
 */
package home

import launch.interceptor.serveApi
import launch.interceptor.awaitMain
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import app.common.AppStyleManager
import app.service.ReporterProvider
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.lib_hogeview.view.HogeTextView
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.activity.HomeActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import launch.interceptor.serverDataCopy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File

/** The unread total from the badge API reaches the home tab's badge. */
@RunWith(RobolectricTestRunner::class)
class HomeBadgeTest {
    /**
     * A copy, so rewriting badge.json below leaves the shared data untouched.
     */
    private val data = serverDataCopy()
    private val server = ApiServer(data).start()
    private val home = Robolectric.buildActivity(HomeActivity::class.java)

    @After
    fun reset() {
        home.pause().stop().destroy()
        server.stop()
        ReporterProvider.provider = null
        AppStyleManager.cachedTabbar = null
        loadShippedConfig()
    }

    @Test
    fun theUnreadTotalShowsOnTheBadgedTabAtStartAndWhenFlutterAsks() {
        loadShippedConfig()
        serveApi("badge", server.url)
        // Clearing the cached tab bar makes HomeActivity build its bar from the freshly loaded
        // config.
        AppStyleManager.cachedTabbar = null
        val activity = home.setup().get()
        val bar = activity.findViewById<BottomTabView>(R.id.bottom_tab)!!
        // The badge request is asynchronous, so the test waits for both tabs and a visible badge.
        awaitMain { bar.childCount == 2 && badge(bar, 1)?.visibility == View.VISIBLE }
        // Tab 0 has no badge view at all.
        assertEquals(null, badge(bar, 0))
        assertEquals("3", badge(bar, 1)!!.text.toString())

        // The total becomes 0, and the next badge fetch reads this.
        File(data, "badge.json").writeText("""{"total": 0}""")
        var reply: Any? = null
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide.send("flutter.io/native_channel_method",
            MethodCall("hmasBadgeManage", mapOf("methodName" to "syncHMASMsgNum", "arguments" to mapOf("type" to "getAll")))) { reply = it }
        awaitMain { reply != null }
        // The reply is the served JSON as it is, wrapped in a one-element list.
        assertEquals(listOf("""{"total": 0}"""), reply)
        // A total of 0 hides the badge instead of showing "0".
        assertEquals(View.GONE, badge(bar, 1)!!.visibility)
    }

    /**
     * The badge is the first HogeTextView among the tab's children; a tab without one yields null.
     */
    private fun badge(bar: BottomTabView, tab: Int) =
        (bar.getChildAt(tab) as FrameLayout).let { t -> (0 until t.childCount).map { t.getChildAt(it) }.firstOrNull { it is HogeTextView } as HogeTextView? }
}
