package app.flutter

import android.app.Activity
import android.os.Build
import android.os.Looper
import com.idlefish.flutterboost.FlutterBoost
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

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
    fun playAudioPlaysTheListAndSendsItsStateToFlutter() {
        val url = "http://localhost/a.m3u8"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        val events = ArrayList<Any?>()
        dart.setMessageHandler("flutter.io/native_event_channel_method") { message, _ -> events.add(message) }
        dart.send("flutter.io/native_event_channel_method", MethodCall("listen", null))
        val playData = listOf(mapOf("id" to "a1", "title" to "A", "m3u8" to url))
        assertEquals(listOf("over init playAudio"), call("playAudio", mapOf("playData" to playData, "index" to 0, "state" to "play")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(listOf(mapOf("method" to "sendAudioPlayData", "arguments" to mapOf("data" to "{\"state\":\"play\"}")))), events)
        assertEquals("a1", JSONObject((call("getPlayAudioData") as List<*>)[0] as String).getString("id"))
        dart.send("flutter.io/native_event_channel_method", MethodCall("cancel", null))
    }

    @Test
    fun subscriptionsAreSavedAndReadBack() {
        call("hmasStateManage", mapOf("methodName" to "setSubscribe", "arguments" to mapOf("subscribeID" to "s1", "isSubscribed" to "1")))
        assertEquals(listOf("{\"isSubscribed\":\"1\"}"), call("hmasStateManage", mapOf("methodName" to "getIsSubscribed", "arguments" to mapOf("subscribeID" to "s1"))))
        assertEquals(listOf("[\"s1\"]"), call("hmasStateManage", mapOf("methodName" to "getIsSubscribedArray")))
    }
}
