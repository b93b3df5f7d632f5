/*
 * Checks that the shared VideoPlayerController keeps only one player playing at a time, remembers
 * the last player's duration and position after detach, and pauses the current player on
 * stopPlayer. Each test gets its players from playingPlayer. That helper registers a media
 * duration for a temp file with ShadowMediaPlayer, puts a player in a laid-out column and starts
 * it. It then hands the player a surface and drains its handler thread and the main looper, so the
 * player is already playing when the assertions run.
 */
package app.player

import android.app.Activity
import android.graphics.SurfaceTexture
import android.os.Looper
import android.widget.LinearLayout
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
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
class VideoPlayerControllerTest {
    /**
     * JUnit builds a new instance for every test, so each test gets its own activity. The column
     * is set as its content view, so players added to it are attached to a window.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val column = LinearLayout(activity).also { activity.setContentView(it) }

    private fun playingPlayer(durationMs: Int): BaseVideoPlayer {
        val video = File.createTempFile("clip", ".mp4")
        // Without media info for this exact path, ShadowMediaPlayer cannot open the file.
        // MediaInfo takes the duration and a preparation delay of 0, so prepare finishes as soon
        // as the loopers run.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), ShadowMediaPlayer.MediaInfo(durationMs, 0))
        val player = BaseVideoPlayer(activity)
        column.addView(player, LinearLayout.LayoutParams(-1, 300))
        player.setVideoUrl(video.path)
        player.startPlay()
        // Robolectric never creates a surface by itself, so the texture callback is invoked by
        // hand to let playback go on.
        player.videoPlayer!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        // The player's own handler thread is drained first, then the main looper, so state changes
        // posted back from the player thread are applied before returning.
        shadowOf(player.videoPlayer!!.handlerThread!!.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
        return player
    }

    @Test
    fun oneAttachedPlayerAndItsProgressKeptAfterDetach() {
        val controller = VideoPlayerController.getInstance()
        val first = playingPlayer(10_000)
        assertSame(first, controller.getPlayer())

        // Starting a second player must hand the controller over to it and reset the first one to
        // STATE_NORMAL.
        val second = playingPlayer(20_000)
        assertSame(second, controller.getPlayer())
        assertEquals(PlayState.STATE_NORMAL, first.playerState)
        assertEquals(PlayState.STATE_PLAYING, second.playerState)

        val start = second.getCurrentPosition()
        // The main clock moves 3 s, so the detached position should be about start + 3000 ms; the
        // check allows 100 ms either way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        controller.detachPlayer(activity)
        assertNull(controller.getPlayer())
        // 20_000 is the duration registered for the second clip, still reported after the player
        // is gone.
        assertEquals(20_000L, controller.getDuration())
        assertTrue(kotlin.math.abs(start + 3000 - controller.getCurrentPosition()!!) <= 100)
    }

    @Test
    fun stopPlayerStopsThePlayingVideo() {
        val player = playingPlayer(10_000)
        VideoPlayerController.getInstance().stopPlayer()
        assertEquals(PlayState.STATE_PAUSE, player.playerState)
        // Detaching here keeps the singleton from holding this player into later tests.
        VideoPlayerController.getInstance().detachPlayer(activity)
    }
}
