/*
 * Sends one pushNativeRoute call from the Dart side of the FlutterBoost engine. It checks that a
 * native route with an empty pageName and only a page sign opens the Flutter container, with the
 * sign as its url.
 */
package app.flutter

import android.app.Activity
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** HogeRouteDelegate as the Dart side's route calls reach it. */
@RunWith(RobolectricTestRunner::class)
class RouteDelegateTest {
    @Test
    fun aNativeRouteWithOnlyASignOpensThatSignsPage() {
        // The shipped configuration is loaded before the route call is sent, so the sign is looked
        // up while that configuration is in place.
        loadShippedConfig()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide.send("flutter_boost",
            MethodCall("pushNativeRoute", mapOf("pageName" to "", "arguments" to mapOf("hmas_page_sign" to "mine"))))
        // The safe call lets a missing intent fail the class assertion with a message instead of
        // throwing there.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(HogeFlutterActivity::class.java.name, page?.component?.className)
        assertEquals("mine", page.getStringExtra("url"))
    }
}
