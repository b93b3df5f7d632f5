/*
 * Exercises CommonMethods through the paths that reach it: PushRouter commands, a FlutterBoost
 * native route and HooSDK mini-app expand methods. Each test checks which activity starts or what
 * reply comes back. The FlutterBoost engine, HooSDK and AudioManager are shared across tests. So
 * tests that install Dart-side message handlers remove them in finally blocks, and the audio test
 * resets the player state.
 */
package app.common

import launch.interceptor.freshAudioPlayer
import launch.interceptor.dropAudioPlayer
import launch.interceptor.awaitMain
import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.activity.ComponentActivity
import app.audio.AudioControl
import app.router.PushRouter
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.comp_scan.ScanActivity
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import com.zenbefen.hoosdk.framework.HooSDK
import dravonor.DravoNorFunctionUtil
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import pay.PayManager

/** The CommonMethods members as their callers reach them. */
@RunWith(RobolectricTestRunner::class)
class CommonMethodsCallersTest {

    @Test
    fun loginShareAndCommentCommandsOpenTheirFlutterPages() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Started intents are looked for on the activity first, then on the application, since a
        // route may start its page from either.
        val next = { shadowOf(activity).nextStartedActivity ?: shadowOf(activity.application).nextStartedActivity }
        // route returns true when it handled the command; the link value is url-encoded.
        assertEquals(true, PushRouter.route("goLogin?link=news%231", activity))
        val login = next()
        assertEquals(HogeFlutterActivity::class.java.name, login.component?.className)
        // The target Flutter page travels in the intent's url extra.
        assertEquals("f_buildin_login", login.getStringExtra("url"))
        assertEquals(true, PushRouter.route("goShare?title=t&content_url=http://l", activity))
        val share = next()
        // Share opens the transparent Flutter activity rather than HogeFlutterActivity.
        assertEquals(HogeFlutterTransparentActivity::class.java.name, share.component?.className)
        assertEquals("f_hmas_share", share.getStringExtra("url"))
        assertEquals(true, PushRouter.route("goComment?id=7&iscreate=1", activity))
        assertEquals("f_hmas_comment_input", next().getStringExtra("url"))
    }

    @Test
    fun aNativeRouteWithOnlyASignOpensItsConfiguredPage() {
        // With the shipped config loaded, the empty pageName and outlink leave only the sign, and
        // the page that opens carries that sign as its url.
        loadShippedConfig()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Sent on the flutter_boost channel as if Dart had called pushNativeRoute.
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide.send("flutter_boost", MethodCall("pushNativeRoute",
            mapOf("pageName" to "", "arguments" to mapOf("hmas_page_outlink" to "", "hmas_page_sign" to "mine"))))
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(HogeFlutterActivity::class.java.name, page.component?.className)
        assertEquals("mine", page.getStringExtra("url"))
    }

    @Test
    fun miniAppPaymentRepliesThePayResult() {
        Robolectric.buildActivity(ComponentActivity::class.java).setup()
        // Registers the WeChatPay provider with an appId and a null appSecret.
        PayManager.register("WeChatPay", mapOf("appId" to "wx1", "appSecret" to null))
        var reply: String? = null
        // DravoNorFunctionUtil answers the mini-app's expand methods.
        HooSDK.getInstance().expandMethod = DravoNorFunctionUtil
        // The reply arrives asynchronously, hence the wait on the main thread.
        HooSDK.getInstance().callExpandMethod("appCommonPay", """{"channel":"weixin","orderId":"o1"}""") { reply = it }
        awaitMain { reply != null }
        HooSDK.getInstance().close()
        // Only the reply's errCode is read, and -1 is expected here.
        assertEquals(-1, JSONObject(reply!!).getInt("errCode"))
    }

    @Test
    fun miniAppScanCollectAndUserCallsGoThroughCommonMethods() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val sdk = HooSDK.getInstance().apply { expandMethod = DravoNorFunctionUtil }
        val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        val replies = ArrayList<String?>()
        try {
            // The scan command starts ScanActivity; the test builds that activity from the started
            // intent and feeds it a scan result directly.
            sdk.callExpandMethod("scanQRCode", """{"disableGoResult":"1"}""") { replies.add(it) }
            val scan = Robolectric.buildActivity(ScanActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
            scan.onScanned("hello")
            // The scanned text comes back to the mini-app as resultStr.
            assertEquals("hello", JSONObject(replies.single()!!).getString("resultStr"))
            // Flutter answers hmasCollect; the answer goes back to the mini-app.
            dart.setMessageHandler("flutter.io/native_invoke_method_channel") { _, reply -> reply.reply(listOf("collected")) }
            sdk.callExpandMethod("hmasCollect", """{"id":"1"}""") { replies.add(it) }
            // The reply is the single value inside the list the Dart-side handler answered with.
            assertEquals("collected", replies.last())
            // No user yet: a mini-app that needs one opens the login page.
            sdk.callExpandMethod("getUserInfo", """{"needlogin":"1"}""") { replies.add(it) }
            assertEquals("f_buildin_login", shadowOf(activity).nextStartedActivity.getStringExtra("url"))
        } finally {
            // Runs even if an assertion fails, so the shared engine and HooSDK do not carry this
            // test's handler or open session into others.
            dart.setMessageHandler("flutter.io/native_invoke_method_channel", null)
            sdk.close()
        }
    }

    @Test
    fun newsAudioReportsReadyToPlayToFlutter() {
        val url = "http://localhost/n.m3u8"
        freshAudioPlayer(url)
        val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
        val reports = ArrayList<String>()
        // Records the arguments of audioActionReport calls and answers every call with a null
        // result.
        dart.setMessageHandler("flutter.io/native_invoke_method_channel") { message, reply ->
            (message as MethodCall).takeIf { it.method == "audioActionReport" }?.let { reports.add(it.arguments as String) }
            reply.reply(listOf(null))
        }
        Robolectric.buildActivity(Activity::class.java).setup()
        try {
            // audioType news marks this as news audio, the kind whose state the test expects to be
            // reported.
            val args = mapOf("playData" to listOf(mapOf("id" to "n1", "m3u8" to url)), "index" to 0, "state" to "play", "audioType" to "news")
            // Sent on the native_channel_method channel as if Dart had called playAudio.
            dart.send("flutter.io/native_channel_method", MethodCall("playAudio", args)) {}
            awaitMain { reports.isNotEmpty() }
            // Each report is a JSON string; the first one must carry state readyToPlay.
            assertEquals("readyToPlay", JSONObject(reports.first()).getString("state"))
        } finally {
            // Stops the player and clears the current state and the audio type so later tests
            // start from a stopped player with no type set.
            AudioManager.player().stop()
            dropAudioPlayer()
            AudioManager.setCurrentState(-1)
            AudioControl.setAudioType("")
            dart.setMessageHandler("flutter.io/native_invoke_method_channel", null)
        }
    }
}
