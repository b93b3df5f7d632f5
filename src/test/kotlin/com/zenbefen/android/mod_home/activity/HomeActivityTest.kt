/*
 * Drives HomeActivity on the shipped config, which loadShippedConfig reloads before each test. It
 * covers the bottom tab bar, the page each tab shows, drawers in a ViewPager2, the home ad,
 * language and style changes, theme icons and the bump style's windowed bar. Most tests go through
 * bar, which builds the activity and keeps its controller so close can tear it down afterwards.
 * Tests that edit the main config with storeConfigMap restore the shipped one at their end, since
 * ConfigCenter is shared by the whole process.
 */
package com.zenbefen.android.mod_home.activity

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.viewpager2.widget.ViewPager2
import launch.interceptor.serverDataCopy
import org.json.JSONArray
import org.json.JSONObject
import app.callback.CallbackRegistry
import app.common.AppStyleManager
import app.common.LanguageUtils
import android.widget.ProgressBar
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_hogeview.view.BottomTabView
import com.zenbefen.android.mod_home.R
import home.fragment.HomeFragment
import home.fragment.PageFragment
import app.flutter2.FlutterRouteFragment
import app.common2.GsonUtil
import app.report.DataRepository
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import net.rentarex.Request
import server.ApiServer
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import android.graphics.drawable.BitmapDrawable
import app.navigation.TabbarAdapter
import app.prefs.PreferenceStore
import com.zenbefen.android.lib_architecture.model.ThemeConfigModel
import com.zenbefen.android.lib_architecture.model.ThemeMainTab
import com.zenbefen.android.lib_architecture.model.ThemeTab
import org.robolectric.RuntimeEnvironment
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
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
    /**
     * Null when no activity is running. close tears down whatever this holds after each test, so a
     * test that closes early sets it back to null.
     */
    private var controller: ActivityController<HomeActivity>? = null

    @After
    fun close() {
        controller?.pause()?.stop()?.destroy()
    }

    @Before
    fun config() = loadShippedConfig()

    /**
     * 500 ms of looper time lets delayed posts run too, not only those due now.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    private fun bar(): BottomTabView {
        controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        activity = controller!!.get()
        idle()
        return activity.findViewById(R.id.bottom_tab)!!
    }

    /**
     * The shown page is the one non-hidden child of HomeFragment; single fails if none or several
     * are visible.
     */
    private fun shownPage() = (activity.supportFragmentManager.fragments.first() as HomeFragment)
        .childFragmentManager.fragments.single { !it.isHidden }

    @Test
    fun homeShowsOneTabPerConfiguredPageWithTheStartTabSelected() {
        val bar = bar()
        // The shipped config has two pages, home and mine, so the bar has two tabs and the first
        // starts selected.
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
        // Selecting another tab hides the earlier page rather than removing it.
        assertTrue(first.isHidden)
    }

    @Test
    fun tabsAreSelectedAndTheBarHiddenFromElsewhere() {
        val bar = bar()
        // Tab selection and bar visibility arrive as events on CallbackRegistry, not through the
        // bar itself.
        CallbackRegistry.eventLiveData("EventNavigationHomeTabByIndex", Int::class.java, null).post(1)
        CallbackRegistry.liveData("tabbar_visible").post(View.GONE)
        idle()
        assertEquals(1, bar.currentSelect)
        assertEquals(View.GONE, bar.visibility)
    }

    /** From the app's start (a later one) with the config's hosts on the stand-in server. */
    @Test
    fun theHomeAdFromTheServerShowsItsPopupAfterTheLaunchChain() {
        val server = ApiServer(serverDataCopy()).start()
        try {
            val configs = File("src/main/assets/configs").readText().replace("http://localhost:8808", server.url)
            @Suppress("UNCHECKED_CAST")
            ConfigCenter.storeConfigMap(GsonUtil.fromJson(configs, Map::class.java) as Map<String, String>)
            DataRepository.save(Request("application_first_installation", storeValue = false))
            ConfigCenter.homeAd.value = null
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            // Splash runs the launch chain and then starts the home activity; that intent is
            // reused to build HomeActivity as the app would.
            await { shadowOf(splash).peekNextStartedActivity() != null }
            controller = Robolectric.buildActivity(HomeActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
            activity = controller!!.get()
            val image = { activity.findViewById<View>(com.zenbefen.android.lib_architecture.R.id.snack_bar_image) }
            // The ad popup's image view exists only once the ad has been fetched and shown.
            await { image() != null }
            assertEquals(View.VISIBLE, image()!!.visibility)
            assertTrue(server.requests.any { it.startsWith("GET /homeAD") })
            // Waiting for the splash-ad download lets it finish before finally stops the server.
            await { ConfigCenter.launchDownloadDone.value != null } // the chain's splash-ad download
        } finally {
            server.stop()
            ConfigCenter.homeAd.value = null
            ConfigCenter.splashAd.value = null
            ConfigCenter.launchDownloadDone.value = null
            // Each field reset here is process-wide LiveData, and the shipped config replaces the
            // one pointing at the stopped server.
            loadShippedConfig()
        }
    }

    /** Runs the main loop until done, 10 s at most. */
    private fun await(done: () -> Boolean) {
        // Gives up silently after ten seconds, leaving the caller's assertion to report the
        // failure. Each round runs 100 ms of looper time, then sleeps 10 ms of real time so
        // background threads can post their results.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    @Test
    fun aLanguageChangeSwitchesTheHomeActivity() {
        bar()
        LanguageUtils.languageChanged.postValue(true)
        idle()
        // Posting true makes HomeActivity start MultiLangHomeActivity and finish itself.
        assertEquals(MultiLangHomeActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun visibleDrawersOpenTheirFlutterPagesBesideHome() {
        val main = JSONObject(ConfigCenter.configs["main"]!!)
        // Both drawers are made visible, the left one opening mine and the right one opening home.
        main.getJSONObject("drawer").getJSONObject("left").put("visible", "1").put("outlink", "mine")
        main.getJSONObject("drawer").getJSONObject("right").put("visible", "1").put("outlink", "home")
        ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
        bar()
        val pager = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewPager2
        // Three pages, left drawer, home and right drawer, with home in the middle at position 1.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)
        for ((position, page) in listOf(0 to "mine", 2 to "home")) {
            pager.setCurrentItem(position, false)
            idle()
            // Each page fragment is found by the tag "f" plus its position, so f0 must be the left
            // drawer's FlutterRouteFragment with url mine.
            assertEquals(page, (activity.supportFragmentManager.findFragmentByTag("f$position") as FlutterRouteFragment).url)
        }
        loadShippedConfig()
    }

    @Test
    fun aDrawerSideLeftOutOfTheConfigKeepsTheOtherSide() {
        // Each pass removes one side and shows the other, so the pager holds that drawer and home:
        // two pages.
        for ((gone, kept) in listOf("left" to "right", "right" to "left")) {
            val main = JSONObject(ConfigCenter.configs["main"]!!)
            main.getJSONObject("drawer").apply { remove(gone) }.getJSONObject(kept).put("visible", "1").put("outlink", "mine")
            ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
            bar()
            assertEquals(2, (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewPager2).adapter!!.itemCount)
            // Closing inside the loop and clearing controller keeps the @After close from ending
            // the same activity a second time.
            close()
            controller = null
            loadShippedConfig()
        }
    }

    @Test
    fun aThemeTabIconTakesItsLanguageVariantFromAFolderWithADot() {
        val app = RuntimeEnvironment.getApplication()
        val images = File(app.filesDir, "com.hmas/theme/image").apply { mkdirs() }
        // The two images differ only in width, 1 and 2 pixels, so the width shows which file was
        // loaded.
        for ((name, size) in listOf("home.png" to 1, "home_en.png" to 2)) {
            ImageIO.write(BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", File(images, name))
        }
        val theme = ConfigCenter::class.java.getDeclaredField("themeConfig").apply { isAccessible = true }
        PreferenceStore.putString("flutter.hmas_savedCurrentLanguage", "en")
        // themeConfigDir is the theme folder inside com.hmas, a folder whose name contains a dot.
        ConfigCenter.themeConfigDir = images.parent
        // The theme is set by reflection, with one main tab that names home.png for both of its
        // icons.
        theme.set(null, ThemeConfigModel().apply { mainTab = ThemeMainTab(listOf(ThemeTab("home.png", "home.png"))) })
        try {
            val icon = TabbarAdapter(ConfigCenter.mainJson!!.tabbar!!).getTabIcon(0, app)
            // Width 2 means home_en.png was chosen for the saved language en.
            assertEquals(2, (icon.current as BitmapDrawable).bitmap.width)
        } finally {
            theme.set(null, null)
            ConfigCenter.themeConfigDir = null
            PreferenceStore.putString("flutter.hmas_savedCurrentLanguage", "")
        }
    }

    /** The home page with the windowed bar of the bump style; app style "one" has the bar in the layout. */
    private fun bumpWindow(): View {
        val main = JSONObject(ConfigCenter.configs["main"]!!)
        val tabbar = main.getJSONObject("tabbar")
        // Style one is copied from the tab bar before the bump style is set, so it keeps the
        // original style.
        tabbar.put("others", JSONObject().put("one", JSONObject(tabbar.toString()).put("sign", "one")))
        tabbar.getJSONObject("base").put("style", "selectBump")
        ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
        AppStyleManager.cachedTabbar = null
        bar()
        // HomeFragment.bumpViews must then hold exactly the one windowed bar.
        return HomeFragment.bumpViews.single()
    }

    @Test
    fun leavingTheBumpStyleTakesItsWindowedBarAway() {
        try {
            val window = bumpWindow()
            AppStyleManager.changeAppStyle(activity, "one", true)
            idle()
            // A view taken off its window has no parent.
            assertNull(window.parent)
        } finally {
            AppStyleManager.cachedTabbar = null
            loadShippedConfig()
        }
    }

    @Test
    fun theWindowedBarGoesWithTheHomePage() {
        try {
            val window = bumpWindow()
            close()
            controller = null
            // Destroying the activity must also remove the windowed bar.
            assertNull(window.parent)
        } finally {
            AppStyleManager.cachedTabbar = null
            loadShippedConfig()
        }
    }

    @Test
    fun aDoubleTapTellsFlutter() {
        val bar = bar()
        val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        val events = ArrayList<Any?>()
        // Every message the Dart side receives on this channel is recorded; listen and cancel
        // bracket the two taps.
        dart.setMessageHandler("flutter.io/native_event_channel_method") { message, _ -> events.add(message) }
        dart.send("flutter.io/native_event_channel_method", MethodCall("listen", null))
        bar.getChildAt(0).performClick()
        bar.getChildAt(0).performClick()
        dart.send("flutter.io/native_event_channel_method", MethodCall("cancel", null))
        // Exactly one message is expected: a list holding a single map with the method name and
        // its arguments.
        val sent = (events.single() as List<*>).single() as Map<*, *>
        assertEquals("hmasBottomTabDoubleClick", sent["method"])
        // The argument is the tapped page's sign as a JSON string under data.
        assertEquals(mapOf("data" to """{"pageSign":"home"}"""), sent["arguments"])
    }

    @Test
    fun aStyleChangeReloadsTheBarAndPages() {
        val main = JSONObject(ConfigCenter.configs["main"]!!)
        val tabbar = main.getJSONObject("tabbar")
        val other = JSONObject(tabbar.toString()).put("sign", "one").put("others", JSONObject())
        // Style one keeps only the second item, mine, starts on it and has no further styles of
        // its own.
        other.put("items", JSONArray().put(tabbar.getJSONArray("items").get(1))).getJSONObject("base").put("startSign", "mine")
        tabbar.put("others", JSONObject().put("one", other))
        ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
        try {
            val bar = bar()
            AppStyleManager.changeAppStyle(activity, "one", true)
            idle()
            // The same bar view is reloaded with one tab, and exactly one page is shown.
            assertEquals(1, bar.childCount)
            assertEquals(1, (activity.supportFragmentManager.fragments.first() as HomeFragment)
                .childFragmentManager.fragments.count { !it.isHidden })
        } finally {
            AppStyleManager.cachedTabbar = null
            loadShippedConfig()
        }
    }

    @Test
    fun aSpinnerCoversTheStartTabsFlutterPageUntilItsFirstFrame() {
        controller = Robolectric.buildActivity(HomeActivity::class.java).create()
        activity = controller!!.get()
        // Counts the direct ProgressBar children of a view.
        val spinners = { view: View? -> (view as ViewGroup).let { v -> (0 until v.childCount).count { v.getChildAt(it) is ProgressBar } } }
        val atViewCreated = HashMap<Fragment, Int>()
        // Registered recursively before start, so nested page fragments whose views are made as
        // the activity starts are counted too.
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, state: Bundle?) {
                atViewCreated[f] = spinners(v)
            }
        }, true)
        controller!!.start().resume().visible()
        idle()
        val page = shownPage() as PageFragment
        // The page's view held one spinner when it was created and none once its first frame has
        // shown.
        assertEquals(1, atViewCreated[page])
        assertEquals(0, spinners(page.view))
    }
}
