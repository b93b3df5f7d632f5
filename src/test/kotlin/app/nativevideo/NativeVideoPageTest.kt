/*
 * Exercises NativeVideoPlayerView as Flutter pages host it, created through the
 * hmas_native_video_player factory on the FlutterBoost engine. show builds the view over a
 * one-second clip, then advances the player's handler thread and the main looper until it is
 * prepared and, when toEnd is set, finished. One test pauses a completed video over the Flutter
 * channel. The other presses back on a second HogeFlutterActivity and expects the video in the
 * first to keep playing. tearDown disposes the view and detaches the controller's player, so each
 * test starts without one.
 */
package app.nativevideo

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import app.player.MenuVideoPlayer
import app.player.PlayState
import app.player.VideoPlayerController
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import io.flutter.plugin.common.MethodCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

/** A video on a Flutter page, as the Flutter side and the back key reach it. */
@RunWith(RobolectricTestRunner::class)
class NativeVideoPageTest {
    private lateinit var view: NativeVideoPlayerView

    /** A Flutter page in [activity] shows a one-second clip, played to the end when [toEnd]. */
    private fun show(activity: Activity, toEnd: Boolean): MenuVideoPlayer {
        val video = File.createTempFile("clip", ".mp4")
        // The shadow media player plays only data sources it has media info for. This clip is 1000
        // ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), ShadowMediaPlayer.MediaInfo(1_000, 0))
        view = FlutterBoost.instance().getEngine()!!.platformViewRegistry.getFactory("hmas_native_video_player")!!
            .create(activity, 1, hashMapOf<String, Any>("sourceUrl" to video.path, "backStatus" to "1")) as NativeVideoPlayerView
        activity.setContentView(view.getView())
        val player = view.player!!
        // The engine prepares only once it has a surface, and Robolectric never provides one by
        // itself.
        player.videoPlayer!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        // The first pass, at zero time, lets preparation and start run. The second advances the
        // handler thread 2 s, past the 1 s clip, when toEnd is set, and 0 s otherwise, so the clip
        // is still playing.
        for (time in listOf(Duration.ZERO, Duration.ofSeconds(if (toEnd) 2 else 0))) { // prepared, then played
            shadowOf(player.videoPlayer!!.handlerThread!!.looper).idleFor(time)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return player
    }

    @After
    fun tearDown() {
        view.dispose()
        // VideoPlayerController is a singleton, so a player left attached would carry over into
        // the next test.
        VideoPlayerController.getInstance().detachPlayer(RuntimeEnvironment.getApplication())
    }

    @Test
    fun pauseLeavesAFinishedVideoFinished() {
        val player = show(Robolectric.buildActivity(Activity::class.java).setup().get(), toEnd = true)
        assertEquals(PlayState.STATE_AUTO_COMPLETE, player.playerState)
        FlutterBoost.instance().getEngine()!!.dartExecutor.dartSide
            .send("flutter.io/native_news_webview_channel_method", MethodCall("fvideoPlayerPause", null))
        // A pause sent to a completed video must not move it to the paused state.
        assertEquals(PlayState.STATE_AUTO_COMPLETE, player.playerState)
    }

    @Test
    fun backOnAPageAboveLeavesTheVideoBelowPlaying() {
        val player = show(Robolectric.buildActivity(HogeFlutterActivity::class.java).setup().get(), toEnd = false)
        val above = Robolectric.buildActivity(HogeFlutterActivity::class.java).setup().get()
        // Back on the upper page finishes only that page. It must not pause or stop the video on
        // the page below.
        above.onBackPressed()
        assertTrue(above.isFinishing)
        assertEquals(PlayState.STATE_PLAYING, player.playerState)
    }
}
