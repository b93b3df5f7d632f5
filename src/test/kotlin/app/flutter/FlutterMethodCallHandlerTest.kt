package app.flutter

import android.app.Activity
import android.os.Build
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class FlutterMethodCallHandlerTest {
    // The reply envelope the Dart side reads, or "none" when nothing replied.
    private fun call(method: String, args: Any? = null): Any? {
        var reply: Any? = "none"
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
            .send("flutter.io/native_channel_method", MethodCall(method, args)) { reply = it }
        return reply
    }

    @Test
    fun methodsAnswerOnTheNativeChannel() {
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(listOf(Build.VERSION.SDK_INT), call("getAndroidSdkInt"))
        assertEquals(listOf(true), call("setNativeTabBarHidden", mapOf("setTabBarHidden" to true)))
        assertEquals(listOf(true), call("getNativeTabBarHidden"))
        call("setNativeTabBarHidden", mapOf("setTabBarHidden" to false))
        assertEquals(listOf(false), call("getNativeTabBarHidden"))
        assertEquals(listOf(""), call("setTheme"))
        assertEquals(listOf(true), call("setOrientationType", mapOf("orientation" to "0")))
        assertEquals(listOf(0), call("getOrientationType"))
        assertEquals("error", (call("setOrientationType", emptyMap<String, Any>()) as List<*>)[0])
        assertEquals("none", call("showToast", mapOf("isShowLoading" to "1")))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        call("showToast", mapOf("isShowLoading" to "0"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun subscriptionsAreSavedAndReadBack() {
        call("hmasStateManage", mapOf("methodName" to "setSubscribe", "arguments" to mapOf("subscribeID" to "s1", "isSubscribed" to "1")))
        assertEquals(listOf("{\"isSubscribed\":\"1\"}"), call("hmasStateManage", mapOf("methodName" to "getIsSubscribed", "arguments" to mapOf("subscribeID" to "s1"))))
        assertEquals(listOf("[\"s1\"]"), call("hmasStateManage", mapOf("methodName" to "getIsSubscribedArray")))
    }
}
