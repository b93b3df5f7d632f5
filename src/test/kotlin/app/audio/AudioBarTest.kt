/*
 * Drives the audio float bar through two Flutter routes, the hmas_audio_player plugin channel and
 * the native playAudio call, and checks the text the bar shows. It also checks that a news page's
 * audio button stops when its activity pauses. All tests share one HogeFlutterActivity whose decor
 * view hosts the bar. reset clears the player, float window, playlist and overlay permission so no
 * state leaks between tests.
 */
package app.audio

import android.content.MutableContextWrapper
import android.view.ViewGroup
import android.widget.TextView
import app.audio.FloatWindowService
import app.render.RenderViewUtil
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.hoowebsdk.webview.framework.external.HogeWebView
import com.zenbefen.android.lib_hogeview.model.RenderBeanItem
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import io.flutter.plugin.common.MethodCall
import launch.interceptor.awaitMain
import launch.interceptor.callNative
import launch.interceptor.dropAudioPlayer
import launch.interceptor.freshAudioPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.util.DataSource

/** The audio float bar on both Flutter paths, and the news page's audio bar. */
@RunWith(RobolectricTestRunner::class)
class AudioBarTest {
    /**
     * Two local stream urls that ShadowMediaPlayer is taught about, so the shadow player can
     * prepare them without a network.
     */
    private val a = "http://localhost/a.m3u8"
    private val b = "http://localhost/b.m3u8"
    private val activity = Robolectric.buildActivity(HogeFlutterActivity::class.java).setup()

    init {
        freshAudioPlayer(a)
        // b is registered with a 60-second duration and no preparation delay; a is set up through
        // freshAudioPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(b), ShadowMediaPlayer.MediaInfo(60_000, 0))
    }

    @After
    fun reset() {
        // The player is touched only if it was created.
        if (AudioManager.isInitialized()) AudioManager.player().stop()
        FloatWindowService.release()
        dropAudioPlayer()
        AudioManager.setCurrentState(-1)
        AudioManager.setIndex(0)
        AudioManager.setPlayList(ArrayList())
        // Overlay permission goes back to denied for the next test.
        ShadowSettings.setCanDrawOverlays(false)
    }

    // The bar FloatWindowService adds as the decor view's last child.
    private fun bar() = (activity.get().window.decorView as ViewGroup).let { decor ->
        ((decor.getChildAt(decor.childCount - 1) as ViewGroup).getChildAt(0) as TextView).text.toString()
    }

    /**
     * Sends a method call on the hmas_audio_player channel as if it came from Dart, through the
     * FlutterBoost engine's dart executor; the reply is ignored.
     */
    private fun plugin(method: String, args: Any?) {
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide.send("hmas_audio_player", MethodCall(method, args)) {}
    }

    /**
     * Waits on the main thread until the player reports play state 3.
     */
    private fun playing() = awaitMain { AudioManager.player().getPlayState() == 3 }

    @Test
    fun thePluginsBarShowsThePlayStateAndFollowsStateAndTrack() {
        // Two tracks are loaded; the bar starts on the first, and setPlayIndex later switches to
        // the second.
        plugin("setPlayData", mapOf("playData" to listOf(mapOf("id" to "a", "title" to "A", "m3u8" to a), mapOf("id" to "b", "title" to "B", "m3u8" to b))))
        plugin("setAudioPlayState", mapOf("state" to "play"))
        playing()
        plugin("setAudioFloatWindowType", mapOf("floatWindowType" to "show"))
        // While playing, the bar shows just the title; once paused, the title is prefixed with ‖.
        assertEquals("A", bar())
        plugin("setAudioPlayState", mapOf("state" to "pause"))
        assertEquals("‖ A", bar())
        // Changing the index and playing again makes the bar follow to the second track.
        plugin("setPlayIndex", mapOf("index" to 1))
        plugin("setAudioPlayState", mapOf("state" to "play"))
        playing()
        assertEquals("B", bar())
    }

    @Test
    fun theNativeChannelsBarShowsAPauseFromItsTap() {
        // The native path runs with overlay permission granted.
        ShadowSettings.setCanDrawOverlays(true)
        // One playAudio call sets the list, the index and the play state together.
        callNative("playAudio", mapOf("playData" to listOf(mapOf("id" to "a", "title" to "A", "m3u8" to a)), "index" to 0, "state" to "play"))
        playing()
        // A second playAudio call carrying only floatWindowType brings up the bar.
        callNative("playAudio", mapOf("floatWindowType" to "show"))
        assertEquals("A", bar())
        (activity.get().window.decorView as ViewGroup).let { (it.getChildAt(it.childCount - 1) as ViewGroup).getChildAt(0).performClick() }
        // Tapping the bar's text view paused playback, so the title gains the pause mark.
        assertEquals("‖ A", bar())
    }

    @Test
    fun aNewsPagesAudioPausesWithThePage() {
        val web = HogeWebView(MutableContextWrapper(activity.get())) // a platform view's context
        val data = JSONObject("""{"a":{"video_url":"$a","title":"A"}}""")
        // Renders an audio item from the data's "a" entry, whose video_url is the stream; the
        // view's first child is the play button.
        val audio = RenderViewUtil.createRenderView(web, RenderBeanItem("a", "audio"), data, 0, "[]", 100, 50) as ViewGroup
        val button = audio.getChildAt(0) as TextView
        button.performClick()
        // Once playing, the button shows ❚❚; pausing the activity must turn it back to ▶.
        awaitMain { button.text == "❚❚" }
        activity.pause()
        assertEquals("▶", button.text)
    }
}
