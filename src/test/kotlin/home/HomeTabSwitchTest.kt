/*
 * Edits the shipped "main" config before HomeActivity starts, taps the bottom bar, and records
 * what reaches Flutter and what the statistics listener gets. mainConfig changes a copy of the
 * main JSON and stores the whole map back, so the bar is built from the edited config. bar() then
 * starts the activity and idles 500 ms. reset removes the Dart handler and the listener and
 * reloads the shipped config, so no edit or collector leaks into later tests.
 */
package home

import android.content.Context
import android.os.Looper
import app.common.AppStyleManager
import app.statistics.StatisticsListener
import app.statistics.StatisticsManager
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_home.R
import com.zenbefen.android.mod_home.activity.HomeActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.awaitMain
import launch.interceptor.loadShippedConfig
import org.json.JSONArray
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

/** A tab's forced index and the tab-switch statistic from the home page, as a user taps the bar. */
@RunWith(RobolectricTestRunner::class)
class HomeTabSwitchTest {
    private val home = Robolectric.buildActivity(HomeActivity::class.java)
    /**
     * A getter, so the engine is looked up again on each use.
     */
    private val dart get() = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
    private val stats = ArrayList<String>()
    private val listener = object : StatisticsListener {
        override fun onStatisticsData(context: Context, statisticsData: String) { stats += statisticsData }
    }

    @Before
    fun config() {
        loadShippedConfig()
        StatisticsManager.addListener(listener)
    }

    @After
    fun reset() {
        home.pause().stop().destroy()
        dart.setMessageHandler("flutter.io/native_invoke_method_channel", null)
        (StatisticsManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(StatisticsManager) as MutableSet<*>).remove(listener)
        AppStyleManager.cachedTabbar = null
        loadShippedConfig()
    }

    /** The shipped main config, changed by [change], as the one in use. */
    private fun mainConfig(change: (JSONObject) -> Unit) {
        // configs + pair builds a new map in which only "main" is replaced.
        val main = JSONObject(ConfigCenter.configs["main"]!!).also(change)
        // Without clearing the cache the bar would keep the tab bar parsed earlier.
        AppStyleManager.cachedTabbar = null
        ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
    }

    private fun bar(): BottomTabView {
        home.setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return home.get().findViewById(R.id.bottom_tab)!!
    }

    @Test
    fun aTabWhosePageParamsForceAnIndexTellsFlutterThatIndex() {
        // Tab 0's page params carry hmasTabbarForceIndex=2; otherParamets is the key name used in
        // the config.
        mainConfig { it.getJSONObject("tabbar").getJSONArray("items").getJSONObject(0).put("otherParamets", "hmasTabbarForceIndex=2") }
        val sent = ArrayList<String>()
        dart.setMessageHandler("flutter.io/native_invoke_method_channel") { message, reply ->
            (message as MethodCall).let { sent += "${it.method} ${it.arguments}" }
            // Replying null completes the call so the sender does not wait.
            reply.reply(null)
        }
        val bar = bar()
        // Tapping tab 1 and then back to 0 sends exactly one message: only selecting tab 0 passes
        // its forced index.
        bar.getChildAt(1).performClick()
        bar.getChildAt(0).performClick()
        awaitMain { sent.isNotEmpty() }
        // The sign comes from tab 0 and selectIndex 2 is parsed from its page params.
        assertEquals(listOf("sendParamsToFlutter {sign=home, selectIndex=2}"), sent)
    }

    @Test
    fun theTabSwitchStatisticNamesTheTappedTabOfTheStyleInUse() {
        mainConfig { main ->
            val tabbar = main.getJSONObject("tabbar")
            val items = tabbar.getJSONArray("items")
            // Style "one" copies the tab bar with sign "one" and no nested styles. Its items are a
            // copy of item 1 renamed "Other", followed by item 0, so position 0 in that style is
            // "Other".
            val other = JSONObject(tabbar.toString()).put("sign", "one").put("others", JSONObject())
                .put("items", JSONArray().put(JSONObject(items.getJSONObject(1).toString()).put("name", "Other")).put(items.get(0)))
            tabbar.put("others", JSONObject().put("one", other))
        }
        val bar = bar()
        // Switching to style "one" rebuilds the bar; the idle lets that finish before the tap.
        AppStyleManager.changeAppStyle(home.get(), "one", true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        bar.getChildAt(0).performClick()
        // Tapping position 0 reports "Other", the name from the style in use rather than from the
        // main tab bar.
        assertEquals("""{"eventName":"switchTabBar","params":{"name":"Other"}}""", stats.last())
    }
}
