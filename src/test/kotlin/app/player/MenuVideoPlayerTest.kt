/*
 * Tests MenuVideoPlayer, a video view with a fullscreen menu bar, inside a 600-pixel-high
 * container in a plain activity. Playback runs on the player's own handler thread over a
 * ten-second clip. idle therefore drains that thread's looper first and then the main looper,
 * where state changes and listener calls land. Fullscreen moves the player into the activity's
 * content view, and back returns it to its container, so tests check the parent as well as the
 * state.
 */
package app.player

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.zenbefen.android.lib_hogeview.R
import com.zenbefen.android.lib_hogeview.view.player.ActionMenuView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.util.concurrent.CountDownLatch
import launch.interceptor.awaitMain

@RunWith(RobolectricTestRunner::class)
class MenuVideoPlayerTest {
    private lateinit var activity: Activity
    private lateinit var container: FrameLayout
    private lateinit var player: MenuVideoPlayer
    private lateinit var video: File

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        container = FrameLayout(activity)
        activity.setContentView(container)
        video = File.createTempFile("clip", ".mp4")
        // The clip must be registered before any player asks for it. It is 10000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.path), ShadowMediaPlayer.MediaInfo(10_000, 0))
        player = MenuVideoPlayer(activity)
        container.addView(player, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600))
        // This drains layout work and anything posted while the player was attached.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Starts playback; Robolectric's TextureView never gets a surface, so the engine is handed one. */
    private fun play() {
        player.setVideoUrl(video.path)
        player.startPlay()
        player.videoPlayer!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        idle()
    }

    private fun idle() {
        // The handler thread goes first, so anything it posts for the main thread is drained in
        // the same call.
        shadowOf(player.videoPlayer!!.handlerThread!!.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Only play, complete and error are recorded, in the order the listener heard them.
     */
    private val heard = mutableListOf<String>()
    private fun listen() = player.setPlayerListener(object : PlayerListener {
        override fun onPlay() { heard += "play" }
        override fun onComplete() { heard += "complete" }
        override fun onError(what: Int, message: String?) { heard += "error" }
        override fun onPlayingChanged(isPlaying: Boolean) {}
        override fun onPrepared() {}
    })

    private fun clickMenu(item: Int) {
        // This opens the menu for the given item from the fullscreen bar, then picks the first
        // entry in the dialog's list.
        player.fullScreenActions.findViewById<View>(item)!!.performClick()
        val list = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.player_menu_list)!!
        list.getChildAt(0).performClick()
    }

    @Test
    fun playsPausesSeeksGoesFullscreenAndChangesSpeedAndScale() {
        play()
        assertEquals(PlayState.STATE_PLAYING, player.playerState)
        val start = player.getCurrentPosition()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The shadow player's position follows the clock that idleFor advances. Two seconds of
        // idling should move it by about 2000 ms, with 100 ms of slack.
        assertTrue(kotlin.math.abs(start + 2000 - player.getCurrentPosition()) <= 100)

        player.startButton.performClick()
        assertEquals(PlayState.STATE_PAUSE, player.playerState)
        val paused = player.getCurrentPosition()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(paused, player.getCurrentPosition())

        var seek: Long = -1
        player.mOnStopTrackingTouchListener = object : com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer.StopTrackingTouchListener {
            override fun onSeekComplete(duration: Long, timeText: String) { seek = duration }
        }
        player.progressBar.progress = 50
        // Progress 50 is half the bar, so on the 10 s clip the seek lands at 5000 ms. The
        // stop-tracking listener is given 5, the position in seconds.
        player.onStopTrackingTouch(player.progressBar)
        idle()
        assertEquals(5000L, player.getCurrentPosition())
        assertEquals(5L, seek)

        player.onViewClick(player.findViewById(R.id.player_action_full_screen))
        assertTrue(player.isFullScreen())
        // In fullscreen the player's parent is the activity's content view rather than its
        // container.
        assertSame(activity.findViewById(android.R.id.content), player.parent)
        assertEquals(View.VISIBLE, player.fullScreenActions.visibility)

        clickMenu(R.id.player_action_speed)
        // The first speed entry sets 2.0x.
        assertEquals(2.0f, player.videoPlayer!!.getSpeed())

        // A video size is given first so the scale menu has an aspect ratio to apply.
        player.onVideoSizeChanged(1920, 1080)
        clickMenu(R.id.player_action_screen)
        assertEquals(ScaleSize.SCALE_SIZE_50, VideoPlayerController.getInstance().getScaleSize())
        val screenWidth = activity.resources.displayMetrics.widthPixels
        // With SCALE_SIZE_50 the texture height is half the screen width; for example, a width of
        // 1080 gives 540.
        assertEquals(screenWidth / 2, player.textureView!!.layoutParams.height)

        player.headerActionBack.performClick()
        assertFalse(player.isFullScreen())
        assertSame(container, player.parent)
    }

    @Test
    fun volumeMenuSetsStreamVolumeAndMuteIconOnBothBars() {
        val controller = VideoPlayerController.getInstance()
        // The controller sets the platform stream volume. Starting from 5 lets the popup's initial
        // value be checked.
        controller.setVolume(activity, 5)
        player.findViewById<View>(R.id.player_action_volume)!!.performClick()
        val bar = shadowOf(activity.application).latestPopupWindow.contentView.findViewById<SeekBar>(R.id.dialog_seekbar)!!
        // The popup's bar gets its value shortly after opening, hence the 100 ms idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(5, bar.progress)
        // Moving the bar sets the stream volume directly. At 0 the volume buttons switch to the
        // mute icon, and the one in the fullscreen bar is checked.
        bar.progress = 0
        assertEquals(0, controller.getVolume(activity))
        val icon = player.fullScreenActions.findViewById<TextView>(R.id.player_action_volume)!!.compoundDrawables[0]
        assertEquals(R.drawable.player_icon_mute, shadowOf(icon).createdFromResId)
    }

    @Test
    fun playWithoutUrlShowsToast() {
        // Without setVideoUrl, start shows the empty-URL toast and the state stays normal.
        player.startButton.performClick()
        assertEquals(activity.getString(com.zenbefen.android.lib_base.R.string.hmas_play_url_is_empty), ShadowToast.getTextOfLatestToast())
        assertEquals(PlayState.STATE_NORMAL, player.playerState)
    }

    @Test
    fun customMenusReplaceTheBuiltBar() {
        // The custom menus replace the whole built fullscreen bar, so it holds only the speed
        // button.
        player.setFullScreenMenus(arrayOf(ActionMenuView.MenuType.MENU_SPEED))
        assertEquals(1, player.fullScreenActions.childCount)
        assertEquals(R.id.player_action_speed, player.fullScreenActions.getChildAt(0).id)
    }

    @Test
    fun castStateStillPausesAfterFullscreen() {
        play()
        player.onViewClick(player.findViewById(R.id.player_action_full_screen))
        // The cast-state broadcast is sent after fullscreen has moved the view to a new parent,
        // and it must still pause playback.
        activity.sendBroadcast(Intent("android.hoge.dlna.state.change").putExtra("state", 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PlayState.STATE_PAUSE, player.playerState)
    }

    @Test
    fun listenerHearsPlayAtStartAndCompleteAtEnd() {
        listen()
        play()
        // Eleven seconds of idling passes the end of the 10 s clip. Completion may still pass
        // through the handler thread, so the test waits for the state rather than assuming it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        awaitMain { player.playerState == PlayState.STATE_AUTO_COMPLETE }
        assertEquals(PlayState.STATE_AUTO_COMPLETE, player.playerState)
        assertEquals(listOf("play", "complete"), heard)
    }

    @Test
    fun unreadableSourceReachesListenerAsError() {
        listen()
        // This path has no registered media info, so the shadow player fails on it. The failure
        // must reach the listener as an error.
        video = File(video.path + ".missing")
        play()
        assertTrue("error" in heard)
    }

    @Test
    fun releaseBeforeSetupStillReleasesPlayerAndThread() {
        val gate = CountDownLatch(1)
        var made: MediaPlayer? = null
        // The create listener blocks the handler thread while the media player is being created.
        // This lets release be called before setup finishes.
        ShadowMediaPlayer.setCreateListener { p, _ -> made = p; gate.await() }
        player.setVideoUrl(video.path)
        player.startPlay()
        val engine = player.videoPlayer!!
        engine.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        // Release is called while creation is blocked. Counting down lets creation finish, after
        // which the thread must still release that media player and end.
        engine.release()
        gate.countDown()
        // The join waits at most 5 s, so a thread that never ends fails the next assertion instead
        // of hanging the test.
        engine.handlerThread!!.join(5000)
        assertFalse(engine.handlerThread!!.isAlive)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made!!).state)
    }
}
