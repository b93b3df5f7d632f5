/*
 * Tests NativeVideoPlayerView on a private FlutterEngine with NativeChannelPlugin added, so the
 * view factory and the player channel exist without FlutterBoost. The test plays Flutter in both
 * directions. call sends a method to the player and returns the first element of the reply, while
 * a handler on native_invoke_method_channel records what the player reports back. show creates the
 * view over a ten-second clip and gives it a surface. idle advances the player's handler thread
 * and then drains the main looper, where the reports to Flutter are sent.
 */
package app.nativevideo

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.View
import app.flutter.NativeChannelPlugin
import app.player.MenuVideoPlayer
import app.player.PlayState
import app.player.VideoPlayerController
import com.zenbefen.android.lib_hogeview.R
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeVideoPlayerViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each test instance gets a fresh engine, so registrations from one test do not reach another.
     */
    private val engine = FlutterEngine(activity).also { it.plugins.add(NativeChannelPlugin()) }
    private val dart = engine.dartExecutor.dartSide
    private val toFlutter = ArrayList<MethodCall>()
    private val video = File.createTempFile("clip", ".mp4")
    /**
     * The clip is ten seconds long with no preparation delay. It is kept as a field so a test can
     * schedule an error on it before show.
     */
    private val media = ShadowMediaPlayer.MediaInfo(10_000, 0)
    private lateinit var view: PlatformView
    private lateinit var player: MenuVideoPlayer

    init {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), media)
        // Every call from the player to Flutter is recorded and answered with a null result.
        dart.setMessageHandler("flutter.io/native_invoke_method_channel") { message, reply ->
            toFlutter += message as MethodCall
            reply.reply(listOf(null))
        }
    }

    /** Flutter calls the player; the answer, or "none" when nothing replies. */
    private fun call(method: String): Any? {
        // The reply is read right after send. A reply that carries null sets the answer to null,
        // so none remains only when the reply callback is never invoked.
        var answer: Any? = "none"
        dart.send("flutter.io/native_news_webview_channel_method", MethodCall(method, null)) { answer = (it as List<*>?)?.get(0) }
        return answer
    }

    /**
     * Play-data calls are reduced to their JSON argument and all other calls to their method name.
     * This yields one list that mixes both kinds in the order they were sent.
     */
    private fun sent() = toFlutter.map { if (it.method == "nativeVideoPlayData") it.arguments else it.method }

    /** Flutter asks for the view; Robolectric's TextureView never gets a surface, so the engine is handed one. */
    private fun show(url: String) {
        val args = hashMapOf<String, Any>("sourceUrl" to url, "title" to "Clip", "backStatus" to "2", "pageSign" to "page1")
        view = engine.platformViewRegistry.getFactory("hmas_native_video_player")!!.create(activity, 7, args)
        activity.setContentView(view.getView())
        player = (view as NativeVideoPlayerView).player!!
        player.videoPlayer!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        idle(Duration.ZERO)
    }

    private fun idle(time: Duration) {
        // The handler thread runs the media engine, so it is advanced by the given time first. The
        // main looper then drains whatever the engine posted.
        player.videoPlayer?.handlerThread?.let { shadowOf(it.looper).idleFor(time) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Flutter disposes the view when its page closes. */
    @After
    fun tearDown() = view.dispose()

    @Test
    fun playsPausesSeeksGoesFullscreenFinishesAndClosesWithFlutter() {
        show(video.path)
        assertEquals(PlayState.STATE_PLAYING, player.playerState)
        val data = JSONObject(call("fvideoPlayerData") as String)
        // totalTime is given in seconds, so the 10000 ms clip reports 10. isPlay is the string 1
        // while playing.
        assertEquals(10, data.getInt("totalTime"))
        assertEquals("1", data.getString("isPlay"))

        call("fvideoPlayerPause")
        assertEquals(PlayState.STATE_PAUSE, player.playerState)
        call("fvideoPlayerPlay")
        assertEquals(PlayState.STATE_PLAYING, player.playerState)
        // Progress 50 out of 100 on the 10 s clip is reported to Flutter as seek 5, the seek
        // position in seconds.
        player.progressBar.progress = 50
        player.onStopTrackingTouch(player.progressBar)
        // Pause and play each report isPlay, 0 then 1, and the seek follows, in that order.
        assertEquals(listOf("{\"isPlay\":\"0\"}", "{\"isPlay\":\"1\"}", "{\"seek\":5}"), sent())

        player.onViewClick(player.findViewById<View>(R.id.player_action_full_screen))
        // While fullscreen, the channel leaves fvideoPlayerData unanswered.
        assertEquals("none", call("fvideoPlayerData"))
        // Back while fullscreen only leaves fullscreen; the player stays open.
        player.headerActionBack.performClick()
        assertFalse(player.isFullScreen())

        // After the seek, playback sits at about 5 s, so 6 more seconds reach the end of the clip.
        // The end is reported with isFinish 1.
        idle(Duration.ofSeconds(6))
        assertEquals(PlayState.STATE_AUTO_COMPLETE, player.playerState)
        assertEquals("1", JSONObject(sent().last() as String).getString("isFinish"))

        // Back outside fullscreen closes the player. Flutter is told videoPlayerClose, and the
        // controller no longer holds a player.
        player.headerActionBack.performClick()
        assertEquals("videoPlayerClose", sent().last())
        assertEquals(null, VideoPlayerController.getInstance().getPlayer())
    }

    @Test
    fun errorLeavesFullscreenAndTellsFlutterThePage() {
        // An error is scheduled 1000 ms into playback, so the 2 s idle below reaches it while the
        // player is fullscreen.
        media.scheduleErrorAtOffset(1000, 1, 0)
        show(video.path)
        player.onViewClick(player.findViewById<View>(R.id.player_action_full_screen))
        assertTrue(player.isFullScreen())
        idle(Duration.ofSeconds(2))
        assertFalse(player.isFullScreen())
        // The error report carries the pageSign passed at creation, so Flutter can tell which
        // page's player failed.
        assertEquals("page1", JSONObject(sent().last() as String).getString("pageSign"))
    }
}
