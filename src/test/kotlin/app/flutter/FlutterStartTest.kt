/*
 * Checks, under Robolectric, what app startup leaves on the FlutterBoost engine and how route
 * calls from the Dart side become started activities. Each test acts as the Dart side by sending
 * method calls through the engine's dartExecutor.dartSide. The test then reads the resulting
 * intent from the shadow of an activity it built beforehand. The push helper always sends uniqueId
 * u1, so that the container's unique_id extra can be checked.
 */
package app.flutter

import android.app.Activity
import com.idlefish.flutterboost.FlutterBoost
import app.web.WebContainerActivity
import com.zenbefen.android.mod_flutter.FlutterChannel
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import flutter.audioplayer.AudioPlayerPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlutterStartTest {
    /**
     * The engine comes from FlutterBoost's singleton, so it is the one the app started. If no
     * engine was created, the !! fails every test at construction.
     */
    private val engine = FlutterBoost.instance().getEngine()!!
    private val dart = engine.dartExecutor.dartSide

    @Test
    fun startRegistersPluginsChannelsAndViewFactories() {
        // Each of the three platform-view types that Flutter pages embed must have a registered
        // factory. The view type also serves as the assertion message, so a failure names the
        // missing one.
        listOf("hmas_native_news_webview", "hmas_native_video_player", "hmas_native_h5_webview")
            .forEach { assertNotNull(it, engine.platformViewRegistry.getFactory(it)) }
        assertNotNull(engine.plugins.get(AudioPlayerPlugin::class.java))
        val calls = ArrayList<String>()
        // This registers a Dart-side handler on the channel name that nativeInvokeFlutter must
        // use. It records each method name and replies with a one-element list, which the channel
        // unwraps into the success value checked below.
        dart.setMessageHandler("flutter.io/native_invoke_method_channel") { message, reply ->
            calls.add((message as MethodCall).method)
            reply.reply(listOf("ok"))
        }
        var answer: Any? = null
        // The null arguments and the ignored error and notImplemented paths mean only the success
        // value matters. It is set before invokeMethod returns, because the handler above replies
        // at once.
        FlutterChannel.nativeInvokeFlutter.invokeMethod("videoPlayerClose", null, object : MethodChannel.Result {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        })
        assertEquals(listOf("videoPlayerClose"), calls)
        assertEquals("ok", answer)
    }

    private fun push(method: String, pageName: String, arguments: Map<String, Any?>): Activity {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // pageName becomes the container's url extra, and arguments go through as the page's
        // parameters.
        dart.send("flutter_boost", MethodCall(method, mapOf("pageName" to pageName, "arguments" to arguments, "uniqueId" to "u1")))
        return activity
    }

    @Test
    fun flutterRoutesOpenTheirContainerAndLargeParametersGoToAFile() {
        // A plain push with a page sign opens the opaque container, carrying the page name as url
        // and the uniqueId as unique_id.
        val plain = shadowOf(push("pushFlutterRoute", "f_news_detail", mapOf("hmas_page_sign" to "news"))).nextStartedActivity
        assertEquals(HogeFlutterActivity::class.java.name, plain.component?.className)
        assertEquals("f_news_detail", plain.getStringExtra("url"))
        assertEquals("u1", plain.getStringExtra("unique_id"))

        // This string is long enough that the custom parameter map is not carried in the intent as
        // is. The assertions below expect it written to a temp file, whose path appears under
        // hmas_pass_binder_data_temp_file.
        val big = "x".repeat(0x040001)
        // A pageTransition of presentFloat in the custom parameters selects the transparent
        // container instead of the opaque one.
        val floating = shadowOf(push("pushFlutterRoute", "f_popup", mapOf(
            "hmas_page_custom_parameter" to hashMapOf("pageTransition" to "presentFloat", "text" to big)
        ))).nextStartedActivity
        assertEquals(HogeFlutterTransparentActivity::class.java.name, floating.component?.className)
        val custom = (floating.getSerializableExtra("url_param") as Map<*, *>)["hmas_page_custom_parameter"] as Map<*, *>
        val file = File(custom["hmas_pass_binder_data_temp_file"] as String)
        assertTrue(file.readText().contains(big))
    }

    @Test
    fun nativeRoutesOpenThroughTheRouter() {
        // pushNativeRoute with an outlink and the web sign is resolved by the native router, which
        // opens the web container activity rather than a Flutter one.
        val opened = shadowOf(push("pushNativeRoute", "", mapOf("hmas_page_outlink" to "https://localhost/a.html", "hmas_page_sign" to "web"))).nextStartedActivity
        assertEquals(WebContainerActivity::class.java.name, opened.component?.className)
    }
}
