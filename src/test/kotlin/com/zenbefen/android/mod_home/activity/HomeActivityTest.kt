package com.zenbefen.android.mod_home.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import org.json.JSONArray
import org.json.JSONObject
import app.callback.CallbackRegistry
import app.common.AppStyleManager
import app.common.LanguageUtils
import android.widget.ProgressBar
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_home.R
import home.fragment.HomeFragment
import home.fragment.PageFragment
import app.route.RouteUtils
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import launch.interceptor.loadShippedConfig
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private lateinit var activity: HomeActivity
    private var controller: ActivityController<HomeActivity>? = null

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    @Before
    fun config() = loadShippedConfig()

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun bar(): BottomTabView {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity = controller!!.get()
        idle()
        return activity.findViewById(R.id.bottom_tab)!!
    }

    private fun shownPage() = (activity.supportFragmentManager.fragments.first() as HomeFragment)
        .childFragmentManager.fragments.single { !it.isHidden }

    @Test
    fun homeShowsOneTabPerConfiguredPageWithTheStartTabSelected() {
        val bar = bar()
        assertEquals(2, bar.childCount)
        assertTrue(bar.getChildAt(0).isSelected)
    }

    @Test
    fun aTapShowsThatTabsPage() {
        val bar = bar()
        val first = shownPage()
        bar.getChildAt(1).performClick()
        idle()
        assertEquals(1, bar.currentSelect)
        assertTrue(first.isHidden)
    }

    @Test
    fun tabsAreSelectedAndTheBarHiddenFromElsewhere() {
        val bar = bar()
        CallbackRegistry.eventLiveData("EventNavigationHomeTabByIndex", Int::class.java, null).post(1)
        CallbackRegistry.liveData("tabbar_visible").post(View.GONE)
        idle()
        assertEquals(1, bar.currentSelect)
        assertEquals(View.GONE, bar.visibility)
    }

    @Test
    fun theHomeAdShowsItsPopup() {
        bar()
        ConfigCenter.homeAd.postValue(AdvertisementBean(mapOf("url" to "http://localhost:8808/home.png", "link" to "hmas://ad")))
        idle()
        assertEquals(View.VISIBLE, activity.findViewById<View>(com.zenbefen.android.lib_architecture.R.id.snack_bar_image)!!.visibility)
    }

    @Test
    fun aLanguageChangeSwitchesTheHomeActivity() {
        bar()
        LanguageUtils.languageChanged.postValue(true)
        idle()
        assertEquals(MultiLangHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aVisibleDrawerPutsItsFlutterPageBesideHome() {
        val main = JSONObject(ConfigCenter.configs["main"]!!)
        main.getJSONObject("drawer").getJSONObject("left").put("visible", "1").put("outlink", "mine")
        ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
        bar()
        val pager = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewPager2
        assertEquals(2, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        loadShippedConfig()
    }

    @Test
    fun aDoubleTapTellsFlutter() {
        val bar = bar()
        val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        val events = ArrayList<Any?>()
        dart.setMessageHandler("flutter.io/native_event_channel_method") { message, _ -> events.add(message) }
        dart.send("flutter.io/native_event_channel_method", MethodCall("listen", null))
        bar.getChildAt(0).performClick()
        bar.getChildAt(0).performClick()
        dart.send("flutter.io/native_event_channel_method", MethodCall("cancel", null))
        val sent = (events.single() as List<*>).single() as Map<*, *>
        assertEquals("hmasBottomTabDoubleClick", sent["method"])
        assertEquals(mapOf("data" to """{"pageSign":"home"}"""), sent["arguments"])
    }

    @Test
    fun aStyleChangeReloadsTheBarAndPages() {
        val main = JSONObject(ConfigCenter.configs["main"]!!)
        val tabbar = main.getJSONObject("tabbar")
        val other = JSONObject(tabbar.toString()).put("sign", "one").put("others", JSONObject())
        other.put("items", JSONArray().put(tabbar.getJSONArray("items").get(1))).getJSONObject("base").put("startSign", "mine")
        tabbar.put("others", JSONObject().put("one", other))
        ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
        try {
            val bar = bar()
            AppStyleManager.changeAppStyle(activity, "one", true)
            idle()
            assertEquals(1, bar.childCount)
            assertEquals(1, (activity.supportFragmentManager.fragments.first() as HomeFragment)
                .childFragmentManager.fragments.count { !it.isHidden })
        } finally {
            AppStyleManager.cachedTabbar = null
            loadShippedConfig()
        }
    }

    @Test
    fun aSpinnerCoversAFlutterPageUntilItsFirstFrame() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).create().start()
        val page = PageFragment.create(RouteUtils.buildUrl("home", "home"))
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        val view = page.view as ViewGroup
        assertEquals(1, (0 until view.childCount).count { view.getChildAt(it) is ProgressBar })
        host.resume().visible()
        idle()
        assertEquals(0, (0 until view.childCount).count { view.getChildAt(it) is ProgressBar })
        host.pause().stop().destroy()
    }
}
