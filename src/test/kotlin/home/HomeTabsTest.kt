/*
 * Starts HomeActivity with the tab bar from the shipped config and checks the special tabs. A
 * presentFloat tab opens the transparent Flutter activity and an outlink tab opens the web
 * container, and neither keeps the selection. The second test selects a tab by route and hides the
 * bar through the Flutter channel. Before and after each test the cached tab bar is cleared and
 * the shipped config reloaded.
 */
package home

import launch.interceptor.awaitMain
import android.content.Intent
import android.os.Looper
import android.view.View
import app.common.AppStyleManager
import app.router.PushRouter
import app.web.WebContainerActivity
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.activity.HomeActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Overlay and outlink tabs, the selectTabBar route and the tab-bar-hidden call, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeTabsTest {
    private val home = Robolectric.buildActivity(HomeActivity::class.java)

    @Before
    fun config() {
        loadShippedConfig()
        AppStyleManager.cachedTabbar = null
    }

    @After
    fun reset() {
        home.pause().stop().destroy()
        AppStyleManager.cachedTabbar = null
        loadShippedConfig()
    }

    private fun bar(): BottomTabView {
        home.setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return home.get().findViewById(R.id.bottom_tab)!!
    }

    /**
     * A started activity is recorded either on the activity or on the application, depending on
     * which context started it, so both are checked.
     */
    private fun next(): Intent? = shadowOf(home.get()).nextStartedActivity ?: shadowOf(home.get().application).nextStartedActivity

    @Test
    fun anOverlayTabOpensTheTransparentFlutterPageAndAnOutlinkTabRoutesItsLink() {
        val main = JSONObject(ConfigCenter.configs["main"]!!)
        val items = main.getJSONObject("tabbar").getJSONArray("items")
        // Tab 1 is made an overlay tab.
        items.getJSONObject(1).put("pageTransition", "presentFloat")
        // A copy of tab 0 with an empty sign and an outlink is added as the third tab.
        items.put(JSONObject(items.getJSONObject(0).toString()).put("sign", "").put("outlink", "https://example.com/x"))
        ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
        val bar = bar()
        // Two shipped tabs plus the added outlink tab.
        assertEquals(3, bar.childCount)

        bar.getChildAt(1).performClick()
        assertEquals(HogeFlutterTransparentActivity::class.java.name, next()?.component?.className)
        // After the overlay opens, the selection goes back to tab 0.
        awaitMain { bar.currentSelect == 0 }
        assertEquals(0, bar.currentSelect)

        bar.getChildAt(2).performClick()
        // The outlink tab likewise leaves tab 0 selected.
        awaitMain { bar.currentSelect == 0 }
        val web = next()!!
        assertEquals(WebContainerActivity::class.java.name, web.component?.className)
        // The outlink is passed to the web container as the "url" extra.
        assertEquals("https://example.com/x", web.getStringExtra("url"))
    }

    @Test
    fun theSelectTabBarRouteAndTheTabBarHiddenCallActOnTheBar() {
        val bar = bar()
        PushRouter.route("selectTabBar?sign=mine", home.get())
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide.send("flutter.io/native_channel_method",
            MethodCall("setNativeTabBarHidden", mapOf("setTabBarHidden" to true))) {}
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // sign=mine selects index 1 in the shipped tab bar.
        assertEquals(1, bar.currentSelect)
        assertEquals(View.GONE, bar.visibility)
        var onTabBar: Any? = null
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide.send("flutter.io/native_channel_method",
            MethodCall("getCurrentOnTabBar", null)) { onTabBar = it }
        // The home page still answers that it is on a tab-bar page while the bar is hidden.
        assertEquals(listOf(true), onTabBar)
    }
}
