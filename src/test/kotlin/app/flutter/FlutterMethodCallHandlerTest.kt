/*
 * Calls many native methods through the Flutter native channel and checks their replies. These
 * cover SDK and tab bar state, orientation, loading dialogs, audio play, subscriptions, config,
 * theme, font and image paths, device settings, and web and account actions. The call helper sees
 * only replies delivered while send runs; any later reply leaves the none marker. tearDown clears
 * the ConfigCenter cache so that state one test saves does not reach the next.
 */
package app.flutter

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import android.os.Build
import android.os.Looper
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import io.flutter.plugin.common.MethodCall
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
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
        // The value starts as none and is replaced only if the handler replies before send
        // returns.
        var reply: Any? = "none"
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
            .send("flutter.io/native_channel_method", MethodCall(method, args)) { reply = it }
        return reply
    }

    /**
     * Clears ConfigCenter's cached data after each test.
     */
    @After
    fun tearDown() = ConfigCenter.onCacheCleared()

    @Test
    fun methodsAnswerOnTheNativeChannel() {
        // Several of these methods need a current activity, so one is created first.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(listOf(Build.VERSION.SDK_INT), call("getAndroidSdkInt"))
        // The set call replies true, and the get call reads back the stored flag, which the next
        // set flips.
        assertEquals(listOf(true), call("setNativeTabBarHidden", mapOf("setTabBarHidden" to true)))
        assertEquals(listOf(true), call("getNativeTabBarHidden"))
        call("setNativeTabBarHidden", mapOf("setTabBarHidden" to false))
        assertEquals(listOf(false), call("getNativeTabBarHidden"))
        assertEquals(listOf(""), call("setTheme"))
        // The orientation string 0 is read back as the integer 0.
        assertEquals(listOf(true), call("setOrientationType", mapOf("orientation" to "0")))
        assertEquals(listOf(0), call("getOrientationType"))
        // With no orientation argument, the reply is an error envelope whose first element is
        // error.
        assertEquals("error", (call("setOrientationType", emptyMap<String, Any>()) as List<*>)[0])
        // isShowLoading 1 shows a loading dialog without replying; 0 hides it again.
        assertEquals("none", call("showToast", mapOf("isShowLoading" to "1")))
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        call("showToast", mapOf("isShowLoading" to "0"))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun playAudioPlaysTheListAndSendsItsStateToFlutter() {
        val url = "http://localhost/a.m3u8"
        // The shadow player gets a 60000 ms duration for this URL so that it can prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        val events = ArrayList<Any?>()
        // Listening on the event channel lets the test capture the play state sent to Flutter.
        dart.setMessageHandler("flutter.io/native_event_channel_method") { message, _ -> events.add(message) }
        dart.send("flutter.io/native_event_channel_method", MethodCall("listen", null))
        val playData = listOf(mapOf("id" to "a1", "title" to "A", "m3u8" to url))
        // The reply comes at once; the state event only arrives once the main looper drains.
        assertEquals(listOf("over init playAudio"), call("playAudio", mapOf("playData" to playData, "index" to 0, "state" to "play")))
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one event arrives: sendAudioPlayData with data {"state":"play"}.
        assertEquals(listOf(listOf(mapOf("method" to "sendAudioPlayData", "arguments" to mapOf("data" to "{\"state\":\"play\"}")))), events)
        assertEquals("a1", JSONObject((call("getPlayAudioData") as List<*>)[0] as String).getString("id"))
        // Cancels the listener so that later tests do not receive events through it.
        dart.send("flutter.io/native_event_channel_method", MethodCall("cancel", null))
    }

    @Test
    fun subscriptionsAreSavedAndReadBack() {
        // Subscription s1 saved as 1 is returned as a JSON object and appears in the array of
        // subscribed IDs.
        call("hmasStateManage", mapOf("methodName" to "setSubscribe", "arguments" to mapOf("subscribeID" to "s1", "isSubscribed" to "1")))
        assertEquals(listOf("{\"isSubscribed\":\"1\"}"), call("hmasStateManage", mapOf("methodName" to "getIsSubscribed", "arguments" to mapOf("subscribeID" to "s1"))))
        assertEquals(listOf("[\"s1\"]"), call("hmasStateManage", mapOf("methodName" to "getIsSubscribedArray")))
    }

    @Test
    fun configMethodsAnswerFromTheConfigCenter() {
        // With no page config cached, the replies are empty strings or null, while the dynamic
        // config still reports isExamining 0.
        assertEquals(listOf(""), call("getAllPageConfig"))
        assertEquals(listOf(null), call("getPageConfig", mapOf("sign" to "missing")))
        assertEquals(listOf("{\"isExamining\":\"0\"}"), call("getDynamicConfig"))
        assertEquals("hmas", JSONObject((call("getHMASHeaders") as List<*>)[0] as String).getString("X-APP-ID"))
        assertEquals(listOf("null"), call("getAppGrayConfig"))
        assertEquals(listOf(""), call("getMockJsonData"))
        assertEquals(listOf(true), call("requestDevLatestConfig"))
    }

    @Test
    fun themeFontAndImageMethodsAnswerWithPaths() {
        // The theme resource reply carries an imagePath of /image.
        assertEquals("/image", JSONObject((call("getThemeResource") as List<*>)[0] as String).getString("imagePath"))
        assertEquals(listOf(""), call("getThemeImage"))
        val fonts = JSONObject((call("getFontPath", mapOf("names" to listOf("Roboto.ttf"))) as List<*>)[0] as String)
        // Each font name without its .ttf extension is a key, so Roboto.ttf maps to a path ending
        // in /font/.
        assertTrue(fonts.getString("Roboto").endsWith("/font/"))
        // A name that is a URL gives an empty path, while a plain name resolves to a path ending
        // in /global/ plus the name.
        assertEquals(listOf(""), call("getNativeImage", mapOf("name" to "http://localhost/a.png")))
        assertTrue(((call("getNativeImage", mapOf("name" to "logo")) as List<*>)[0] as String).endsWith("/global/logo"))
    }

    @Test
    fun deviceMethodsAnswerForTheCurrentActivity() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // Under the test locale the system language is en_US; any other methodName yields an empty
        // object.
        assertEquals(listOf("{\"success\":\"1\",\"result\":\"en_US\"}"), call("getHMASLanguageInfo", mapOf("methodName" to "getSystemLanguage")))
        assertEquals(listOf("{}"), call("getHMASLanguageInfo", mapOf("methodName" to "other")))
        // Setting the style replies an empty string, the style string is read back, and a missing
        // argument gives an error envelope.
        assertEquals(listOf(""), call("setStatusBarStyle", mapOf("statusBarStyle" to "2")))
        assertEquals(listOf("2"), call("getStatusBarStyle"))
        call("setStatusBarStyle", mapOf("statusBarStyle" to "3"))
        assertEquals(listOf("3"), call("getStatusBarStyle"))
        assertEquals("error", (call("setStatusBarStyle", emptyMap<String, Any>()) as List<*>)[0])
        // followSystem gives true, and without it the reply is null.
        assertEquals(listOf(true), call("setDarkModeFollowSystem", mapOf("followSystem" to 1)))
        assertEquals(listOf(null), call("setDarkModeFollowSystem", emptyMap<String, Any>()))
        // An empty or unknown permission key counts as granted.
        assertEquals(listOf(true), call("checkPermission", mapOf("permission_key" to "")))
        assertEquals(listOf(true), call("checkPermission", mapOf("permission_key" to "unknown")))
        assertEquals(listOf(false), call("setAlternateIconsRandom"))
        assertEquals(listOf(false), call("getCurrentOnTabBar"))
        // operate 9 gets status false.
        assertEquals(listOf("{\"status\":false}"), call("getLiveOrder", mapOf("operate" to "9")))
        // appUserReviews replies an empty string and opens a market: URI from the activity.
        assertEquals(listOf(""), call("appUserReviews"))
        assertEquals("market", shadowOf(activity).nextStartedActivity.data!!.scheme)
    }

    @Test
    fun webAndAccountMethodsAnswerOrOpenTheirPage() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // webPageBrowserOpen does not reply; instead it starts ACTION_VIEW for the link.
        assertEquals("none", call("webPageBrowserOpen", mapOf("webLink" to "http://localhost/x")))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("http://localhost/x", opened.dataString)
        assertEquals(listOf(""), call("getWeChatLogin"))
        // The login notification sets the login state to true, and the logout notification sets it
        // back to false.
        call("postNativeNotification", mapOf("name" to "hmas_GetUserInfoOnLogin"))
        assertEquals(true, ConfigCenter.getLoginState().value)
        call("postNativeNotification", mapOf("name" to "hmas_UserLogout"))
        assertEquals(false, ConfigCenter.getLoginState().value)
    }
}
