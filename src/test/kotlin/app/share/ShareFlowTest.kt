/*
 * Sends requestShareTo over the native method channel, as Flutter would, and follows it to the
 * system share and to a taskTrigger POST. server answers from a copy of the server data. reset
 * clears the file-provider cache, stops the server, blanks the token and reloads the config, so no
 * later test inherits sign-in or routing.
 */
package app.share

import launch.interceptor.clearFileProviderCache
import launch.interceptor.serveApi
import launch.interceptor.awaitMain
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.prefs.PreferenceStore
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import launch.interceptor.serverDataCopy
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.io.File

/** Flutter's requestShareTo reaches the system share with text and image; a signed-in share earns the share task. */
@RunWith(RobolectricTestRunner::class)
class ShareFlowTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = ApiServer(serverDataCopy()).start()

    @After
    fun reset() {
        clearFileProviderCache()
        server.stop()
        PreferenceStore.putString("flutter.hmas_token", "")
        loadShippedConfig()
    }

    @Test
    fun imageShareCarriesTitleTextLinkAndImageAndTriggersTheShareTask() {
        // The cache is cleared at the start as well as in reset, so the content URI checked below
        // is made for this test's file.
        clearFileProviderCache()
        // With "taskTrigger" and server.url, the task request goes to this server, where the last
        // assertion looks for it.
        serveApi("taskTrigger", server.url)
        // A non-empty token is the signed-in state; the test expects the share task to be
        // triggered only then.
        PreferenceStore.putString("flutter.hmas_token", "token")
        // The three bytes are not a real image; they are only compared after reading back through
        // the content URI.
        val image = File(app.cacheDir, "share.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var reply: Any? = null
        val args = mapOf("contentType" to "image", "title" to "T", "brief" to "D", "link" to "http://l", "shareImagePath" to image.path)
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
            .send("flutter.io/native_channel_method", MethodCall("requestShareTo", args)) { reply = it }
        // Both have to happen: the channel reply and the "Shared" toast.
        awaitMain { reply != null && ShadowToast.getTextOfLatestToast() == "Shared" }
        // The reply is a list whose first element is a JSON string holding shareState.
        assertEquals("success", JSONObject((reply as List<*>)[0] as String).getString("shareState"))
        // The started intent is a chooser that wraps the actual send intent in EXTRA_INTENT.
        val sent = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Title, brief and link are joined with newlines, in that order.
        assertEquals("T\nD\nhttp://l", sent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("image/*", sent.type)
        val stream = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The stream URI must open through the content resolver and give back the file's bytes.
        assertArrayEquals(image.readBytes(), app.contentResolver.openInputStream(stream)!!.readBytes())
        // Only a POST to taskTrigger whose line mentions share counts as the share task.
        assertTrue(server.requests.any { it.startsWith("POST /taskTrigger") && it.contains("share") })
    }
}
