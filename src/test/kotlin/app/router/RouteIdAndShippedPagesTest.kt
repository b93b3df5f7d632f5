/*
 * Opens routes through Flutter's own path. open sends pushNativeRoute on the flutter_boost channel
 * from the Dart side of the engine the Application started, so routing runs as if a Flutter page
 * asked for the link. It returns the intent the activity started. reset reloads the shipped config
 * after each test, because the second test overwrites ConfigCenter.
 */
package app.router

import android.app.Activity
import android.content.Intent
import app.common2.GsonUtil
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Links a Flutter page opens keep their #id apart from the query; shipped configs name the content pages. */
@RunWith(RobolectricTestRunner::class)
class RouteIdAndShippedPagesTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /** Opens [link] as a Flutter page does and gives the page started. */
    private fun open(link: String): Intent {
        // pageName is empty, so the link comes only from hmas_page_outlink. The engine must
        // already be running, or the !! throws.
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide.send("flutter_boost", MethodCall("pushNativeRoute",
            mapOf("pageName" to "", "arguments" to mapOf("hmas_page_outlink" to link, "hmas_page_sign" to ""))))
        return shadowOf(activity).nextStartedActivity
    }

    @After
    fun reset() = loadShippedConfig()

    @Test
    fun anIdAfterTheQueryKeepsTheTransitionAndReachesThePage() {
        val page = open("hmas://news/f_news_detail?pageTransition=push#99")
        // pageTransition=push must still pick the slide-in-right animation even though #99 follows
        // it in the query.
        assertEquals(com.zenbefen.android.lib_base.R.anim.hmas_slide_in_right, shadowOf(activity).pendingTransitionEnterAnimationResourceId)
        // The fragment after # goes into url_param as id.
        assertEquals("99", (page.getSerializableExtra("url_param") as Map<*, *>)["id"])
    }

    @Test
    @Suppress("UNCHECKED_CAST")
    fun newsVodTujiAndSpecialOpenTheirFlutterPagesWithTheirIds() {
        // The same table runs against both config sets, the app's assets and the server bundle, so
        // both must name these pages.
        for (configs in listOf("src/main/assets/configs", "stubs/server/data/bundles/config/configs")) {
            ConfigCenter.storeConfigMap(GsonUtil.fromJson(File(configs).readText(), Map::class.java) as Map<String, String>)
            // The table covers both forms: an id after # and an id as a query parameter.
            for ((link, name, id) in listOf(Triple("news#12", "f_news_detail", "12"), Triple("vod?id=42", "f_vod_detail", "42"),
                    Triple("tuji#7", "f_tuji_detail", "7"), Triple("special?id=5", "f_special_detail", "5"))) {
                val page = open(link)
                // The link is the assertion message, so a failure names the row.
                assertEquals(link, HogeFlutterActivity::class.java.name, page.component?.className)
                assertEquals(link, name, page.getStringExtra("url"))
                assertEquals(link, id, (page.getSerializableExtra("url_param") as Map<*, *>)["id"])
            }
        }
    }
}
