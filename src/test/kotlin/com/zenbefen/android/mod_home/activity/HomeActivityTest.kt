package com.zenbefen.android.mod_home.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import org.json.JSONObject
import app.callback.CallbackRegistry
import app.common.LanguageUtils
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.model.AdvertisementBean
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_home.R
import home.fragment.HomeFragment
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
}
