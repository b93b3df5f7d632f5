/*
 * Checks notifications that Flutter posts and two other calls. Each is sent on a channel of the
 * engine's Dart side and followed by one second of main looper time. The app style change sets a
 * sticky callback and starts HomeActivity, and the language change copies the saved preference and
 * switches the X-LANGUAGE header. showToast displays tips in the app's toast layout, and the audio
 * plugin answers play states with numbers. Shared singletons and the config are reset in finally
 * blocks.
 */
package app.flutter

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import app.callback.CallbackRegistry
import app.common.AppStyleManager
import app.common.LanguageUtils
import app.prefs.PreferenceStore
import app.report.DataRepository
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_base.R
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import com.zenbefen.android.mod_home.activity.HomeActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.loadShippedConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The notifications Flutter posts (app style, language), the tips toast and the audio plugin's play state. */
@RunWith(RobolectricTestRunner::class)
class FlutterNotificationMethodsTest {
    private val dart = FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide

    private fun call(channel: String, method: String, args: Any?): Any? {
        var reply: Any? = "none"
        dart.send(channel, MethodCall(method, args)) { reply = it }
        // Advances the main looper by one second so that posted work and delayed replies finish
        // before the reply is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return reply
    }

    @Test
    fun styleAndLanguageNotificationsAreAppliedAndTipsAreToasted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        loadShippedConfig()
        try {
            call("flutter.io/native_channel_method", "postNativeNotification",
                mapOf("name" to "hmas_ChangeAppStyle", "userInfo" to mapOf("currentAppStyle" to "normal", "reloadApp" to "1")))
            // With reloadApp 1, the style change also starts HomeActivity from the current
            // activity.
            assertEquals(true, CallbackRegistry.stickyLiveData("changeAppStyle").value)
            assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

            // The saved language is applied and picks the X-LANGUAGE header (the config's default is zh-Hans).
            val main = JSONObject(ConfigCenter.configs["main"]!!)
            // Adds zh_CN with commonSign zh-CN to the language list, so a saved language of zh_CN
            // later selects the zh-CN header.
            main.getJSONObject("multilingual").getJSONArray("languageList").put(JSONObject().put("sign", "zh_CN").put("commonSign", "zh-CN"))
            ConfigCenter.storeConfigMap(ConfigCenter.configs + ("main" to main.toString()))
            assertEquals("zh-Hans", ConfigCenter.buildRequestHeaders()["X-LANGUAGE"])
            // The language is saved under the Flutter preference key, and the notification copies
            // it into DataRepository.
            PreferenceStore.putString("flutter.hmas_savedCurrentLanguage", "zh_CN")
            call("flutter.io/native_channel_method", "postNativeNotification", mapOf("name" to "hmas_ChangeLanguage"))
            assertEquals("zh_CN", DataRepository.get("hmas_savedCurrentLanguage", String::class.java, ""))
            assertEquals(true, LanguageUtils.languageChanged.value)
            assertEquals("zh-CN", ConfigCenter.buildRequestHeaders()["X-LANGUAGE"])

            assertEquals("none", call("flutter.io/native_channel_method", "showToast", mapOf("tips" to "Saved")))
            // The tip appears in a custom toast view, whose toast_text field holds the text.
            assertEquals("Saved", ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.toast_text)!!.text)
        } finally {
            AppStyleManager.cachedTabbar = null
            CallbackRegistry.removeCallback("changeAppStyle")
            LanguageUtils.languageChanged.value = false
            loadShippedConfig()
        }
    }

    @Test
    fun audioPluginSetsThePlayState() {
        // Reflection clears AudioManager's private player field so the plugin builds a new one;
        // finally clears it again.
        val player = AudioManager::class.java.getDeclaredField("player").apply { isAccessible = true }
        player.set(AudioManager, null)
        Robolectric.buildActivity(Activity::class.java).setup()
        try {
            call("hmas_audio_player", "setPlayData", mapOf("playData" to listOf(mapOf("id" to "p1", "m3u8" to "http://localhost/p.m3u8"))))
            // The reply for pause is 2 and the reply for stop is 4.
            assertEquals(listOf(2), call("hmas_audio_player", "setAudioPlayState", mapOf("state" to "pause")))
            assertEquals(listOf(4), call("hmas_audio_player", "setAudioPlayState", mapOf("state" to "stop")))
        } finally {
            player.set(AudioManager, null)
        }
    }
}
