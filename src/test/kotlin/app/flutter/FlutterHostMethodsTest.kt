/*
 * Exercises host methods reached over the Flutter channel that either answer after some work or
 * act on other objects. These cover image cache size and clearing, the version check and badge
 * requests against a local ApiServer, script calls and reloads on the top web page, the camera
 * permission flow, and bringing back the audio float window. Each test gets its own copy of the
 * server data and a started server. reset stops the server and reloads the shipped config, so API
 * URLs pointed at the server do not leak into later tests. serve must run before any call that
 * hits an API.
 */
package app.flutter

import launch.interceptor.freshAudioPlayer
import launch.interceptor.dropAudioPlayer
import launch.interceptor.serveApi
import launch.interceptor.callNative
import launch.interceptor.awaitMain
import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import app.permission.PermissionRequester
import com.blankj.utilcode.util.Utils
import com.blankj.utilcode.util.UtilsTransActivity
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebView
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import com.zenbefen.android.mod_home.activity.HomeActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import launch.interceptor.serverDataCopy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import server.ApiServer
import java.io.File

/** The host methods that answer later (cache, version, badge, permission) or act on a web page or the audio window. */
@RunWith(RobolectricTestRunner::class)
class FlutterHostMethodsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server answers from this copy, so the expected bodies read from it match what the server
     * sends.
     */
    private val data = serverDataCopy()
    /**
     * The server starts at construction, so every test has one running even if it never calls
     * serve.
     */
    private val server = ApiServer(data).start()

    @After
    fun reset() {
        server.stop()
        loadShippedConfig()
    }


    /** Points the main config's API [name] at the test's server. */
    private fun serve(name: String) {
        // The shipped config is reloaded first so that only this one API points at the test
        // server.
        loadShippedConfig()
        serveApi(name, server.url)
    }

    @Test
    fun imageCacheSizeIsReadAndClearedToZero() {
        // Writes 100 bytes into the image cache folder, so the reported size must be at least 100.
        File(app.cacheDir, "img").writeBytes(ByteArray(100))
        assertTrue(JSONObject((callNative("getImageCacheSize") as List<*>)[0] as String).getLong("size") >= 100)
        // Clearing replies 0M, and the size reported afterwards is the string 0 rather than a
        // number.
        assertEquals(listOf("0M"), callNative("clearImageCache"))
        assertEquals(listOf("{\"size\":\"0\"}"), callNative("getImageCacheSize"))
    }

    @Test
    fun checkVersionUpdateToastsTheLatestVersionOrRepliesItsFailure() {
        Robolectric.buildActivity(Activity::class.java).setup()
        serve("appCheck")
        // The false reply comes first; the toast is posted later on the main thread, hence
        // awaitMain.
        assertEquals(listOf(false), callNative("checkVersionUpdate"))
        awaitMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.hmas_already_the_latest_version), ShadowToast.getTextOfLatestToast())
        assertTrue(server.requests.any { it.startsWith("GET /appCheck") })
        // With the server stopped, the same call replies the failure string instead.
        server.stop()
        assertEquals(listOf(app.getString(R.string.hmas_check_update_failure)), callNative("checkVersionUpdate"))
    }

    @Test
    fun badgeReduceAndCleanPostTheirParamsAndReplyWithTheCounts() {
        serve("badge")
        // Builds syncHMASMsgNum arguments for a given type; the nested params are what gets posted
        // to the badge API.
        val args = { type: String -> mapOf("methodName" to "syncHMASMsgNum", "arguments" to mapOf("type" to type, "params" to mapOf("type" to "comment"))) }
        // reduce and clean both reply with the server's badge.json body, unchanged.
        assertEquals(listOf(File(data, "badge.json").readText()), callNative("hmasBadgeManage", args("reduce")))
        assertEquals(listOf(File(data, "badge.json").readText()), callNative("hmasBadgeManage", args("clean")))
        // Both POSTs must carry type=comment, and the request list is printed if the count is
        // wrong.
        assertEquals(server.requests.toString(), 2, server.requests.count { it.startsWith("POST /badge") && it.contains("type=comment") })
        // sync gives no reply within 200 ms.
        assertEquals("none", callNative("hmasBadgeManage", args("sync"), waitMs = 200))
    }

    @Test
    fun webMethodsActOnTheTopWebPage() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = HogeWebView(activity)
        try {
            // The page's inner view is a platform WebView, so its shadow records the scripts
            // evaluated and the reload calls.
            val web = shadowOf(page.iWebView as android.webkit.WebView)
            callNative("callJsMethod", mapOf("methodName" to "onShow", "arguments" to mapOf("a" to 1)), waitMs = 100)
            // The arguments are turned into JSON and passed to the named function: onShow with a=1
            // becomes onShow({"a":1}).
            assertEquals("onShow({\"a\":1})", web.lastEvaluatedJavascript)
            callNative("webPageRefresh", waitMs = 100)
            assertEquals(1, web.reloadInvocations)
        } finally {
            // The page is released even when an assertion fails.
            page.release()
        }
    }

    @Test
    fun checkPermissionRepliesForGrantedRefusedAndDeniedGroups() {
        Utils.init(app) // blankj keeps the first test's application otherwise
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var reply: Any? = null
        // Each ask clears the reply, sends checkPermission for camera, drains the looper, and
        // returns the app's own prompt dialog.
        val ask = {
            reply = null
            FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
                .send("flutter.io/native_channel_method", MethodCall("checkPermission", mapOf("permission_key" to "camera"))) { reply = it }
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog() as AlertDialog
        }
        // Refused at the app's own prompt.
        ask().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), reply)
        // Agreed, then denied for good at the system request: a tip tells where to turn it on.
        ask().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The system request page may be started from either the activity or the application.
        val started = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val request = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<UtilsTransActivity>, started)
            .apply { get().setTheme(com.blankj.utilcode.R.style.ActivityTranslucent) }.setup().get()
        val asked = shadowOf(request).lastRequestedPermission
        // Every requested permission is answered with -1, PERMISSION_DENIED, as the
        // denied-for-good case.
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(false), reply)
        // The toast must be the same text that PermissionRequester builds for the camera
        // permission.
        assertEquals(PermissionRequester.getDeniedTip(activity, arrayOf(Manifest.permission.CAMERA)), ShadowToast.getTextOfLatestToast())
        // Already granted: true at once.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Once the permission is granted, the reply is true with no dialog shown.
        assertEquals(listOf(true), callNative("checkPermission", mapOf("permission_key" to "camera")))
    }

    @Test
    fun theHomeActivityRestoresTheAudioWindowWhenADialogCloses() {
        val url = "http://localhost/b.m3u8"
        freshAudioPlayer(url)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        try {
            callNative("playAudio", mapOf("playData" to listOf(mapOf("id" to "b1", "title" to "B", "m3u8" to url)), "index" to 0, "state" to "play"))
            // Waits until AudioManager reports state 1 or 3 before the focus change is tried.
            awaitMain { AudioManager.currentState() == 1 || AudioManager.currentState() == 3 }
            // Getting focus back, as happens when a dialog closes, must show the float window
            // again.
            home.get().onWindowFocusChanged(true)
            assertTrue(AudioManager.isFloatShowing())
        } finally {
            // The activity and the AudioManager singleton are torn down: player, float flag and
            // state are reset so that later tests start with no audio.
            home.pause().stop().destroy()
            AudioManager.player().stop()
            dropAudioPlayer()
            AudioManager.floatShowing = false
            AudioManager.setCurrentState(-1)
        }
    }
}
