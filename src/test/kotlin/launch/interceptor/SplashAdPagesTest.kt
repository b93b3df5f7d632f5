/*
 * Drives the advertisement launch step with ads cached as if by an earlier start. These are a
 * SPLASH_AD_CONTENT record saved through DataRepository, plus one-byte files at the paths given by
 * the advert directory and each URL's hashed name. The video tests register each file with
 * ShadowMediaPlayer, hand the first player a surface and drain its handler thread so that playback
 * starts. They then check the timed stop, skipping, and what the pager does when its pages are
 * bound again. One test draws a DotIndicator into a Canvas that records colours.
 */
package launch.interceptor

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SurfaceTexture
import app.indicator.DotIndicator
import org.robolectric.RuntimeEnvironment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import app.common2.ImageSaver
import app.player.PlayState
import app.player.VideoPlayerController
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_architecture.interceptor.launcher.custom.CustomSplashPagerLayout
import com.zenbefen.android.lib_architecture.model.Launch
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import net.rentarex.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashAdPagesTest {
    /** Caches [launch] as the splash ads of the last start, with the files of [urls] downloaded. */
    private fun cacheAds(launch: String, vararg urls: String): List<File> {
        // launch goes into the JSON text unquoted, so it must itself be valid JSON: one ad object
        // or an array of them.
        DataRepository.save(Request("SPLASH_AD_CONTENT", storeValue = """{"launch":$launch}"""))
        // Each file sits where an ad's download is looked up. Its content is a single byte; the
        // video tests supply playback info through ShadowMediaPlayer instead.
        return urls.map { File(ImageSaver.getFilePath(ConfigCenter.getAdvertDir(), ConfigCenter.buildHashedFileName(it))).apply { writeBytes(byteArrayOf(1)) } }
    }

    @Test
    fun anAdWithoutATimeCountsDownFromFive() {
        val url = "http://localhost:8808/ad.png"
        // param has no time, so the 5 in the expected label is the step's own default.
        cacheAds("""{"url":"$url","mtype":"image","param":{"is_over":"1"}}""", url)
        val launch = LaunchSteps(AdvertisementInterceptor())
        // The label is read after the first drain only, before any second has been counted off.
        assertEquals("Skip 5", launch.container.findViewById<TextView>(R.id.skip)!!.text.toString())
    }

    /** Starts the ad step with video ads of [times] seconds; the first one plays. */
    private fun videoAds(vararg times: Int): Pair<LaunchSteps, BaseVideoPlayer> {
        // There is one URL per duration, numbered by index: videoAds(5, 5) makes ad0.mp4 and
        // ad1.mp4.
        val urls = times.indices.map { "http://localhost:8808/ad$it.mp4" }
        // Pairs each URL with its time as a string: videoAds(1) caches one video ad whose param
        // time is "1". Each cached file's path, which the player opens, is then given a 10,000 ms
        // clip with no preparation delay.
        cacheAds(urls.zip(times.toList()).joinToString(",", "[", "]") { (url, time) -> """{"url":"$url","mtype":"video","param":{"time":"$time"}}""" }, *urls.toTypedArray())
            .forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it.path), ShadowMediaPlayer.MediaInfo(10_000, 0)) }
        val launch = LaunchSteps(AdvertisementInterceptor())
        // Robolectric's TextureView never gets a surface: the engine is handed one.
        val first = VideoPlayerController.getInstance().getPlayer()!!
        // A SurfaceTexture(0) of size 1 by 1 is enough to let the player go on preparing.
        first.videoPlayer!!.onSurfaceTextureAvailable(SurfaceTexture(0), 1, 1)
        // Drains the player's own handler thread, so the work that the surface started is done
        // before the main looper handles its results.
        shadowOf(first.videoPlayer!!.handlerThread!!.looper).idle()
        launch.idle()
        // Every caller fails here if playback never started.
        assertEquals(PlayState.STATE_PLAYING, first.playerState)
        return launch to first
    }

    @Test
    fun aPageDotIsDrawnInAColourSetAfterItIsMade() {
        // The colour is set only after construction, so the assertion shows that draw reads
        // unselectedColor when it draws.
        val dot = DotIndicator(RuntimeEnvironment.getApplication()).apply { unselectedColor = Color.RED }
        var drawn = 0
        // The subclass only records the paint colour of the last rounded rectangle.
        dot.draw(object : Canvas() {
            override fun drawRoundRect(rect: RectF, rx: Float, ry: Float, paint: Paint) { drawn = paint.color }
        })
        assertEquals(Color.RED, drawn)
    }

    @Test
    fun aVideoAdStopsWhenItsTimeIsUp() {
        // A 1-second ad on a 10-second clip, so only the ad's time, not the end of the clip, can
        // stop it.
        val (launch, player) = videoAds(1)
        // idleFor moves the simulated clock 2 s ahead, past the 1 s ad time, and runs the delayed
        // posts that fall in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(launch.finished)
        assertEquals(PlayState.STATE_NORMAL, player.playerState)
    }

    @Test
    fun skippingAVideoAdPlaysTheNextOne() {
        // Two 5-second ads, so the first cannot have run out when skip is pressed.
        val (launch, first) = videoAds(5, 5)
        launch.container.findViewById<TextView>(R.id.skip)!!.performClick()
        launch.idle()
        // takeIf gives null, which fails the assertion, if skip left the first player current. The
        // new player stays in STATE_PREPARING because no surface is handed to it.
        assertEquals(PlayState.STATE_PREPARING, VideoPlayerController.getInstance().getPlayer()?.takeIf { it != first }?.playerState)
        // Detaches the player from this activity so that it does not stay attached in the shared
        // controller after the test.
        VideoPlayerController.getInstance().detachPlayer(launch.activity)
    }

    /** The pager binds its page views again, as after recycling, to [ads] when given. */
    private fun rebind(launch: LaunchSteps, vararg ads: Launch) {
        // The splash pager layout is the container's first child, and its own first child is the
        // ViewPager2.
        val layout = launch.container.getChildAt(0) as CustomSplashPagerLayout
        // With no ads given, the pager keeps its current list and only binds it again.
        if (ads.isNotEmpty()) layout.setLaunches(arrayListOf(*ads))
        (layout.getChildAt(0) as ViewPager2).adapter!!.notifyDataSetChanged()
        // 50 ms of simulated time lets the rebinding's posted and slightly delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    @Test
    fun aPageBoundAgainHoldsOnlyItsNewPlayer() {
        val (launch, first) = videoAds(5)
        // Binding the same video page again must leave one view in video_container, not the old
        // one plus a new one, and must stop the first player.
        rebind(launch)
        assertEquals(1, launch.container.findViewById<ViewGroup>(R.id.video_container)!!.childCount)
        assertEquals(PlayState.STATE_NORMAL, first.playerState)
    }

    @Test
    fun aVideoAdPageBoundAgainForAnImageAdShowsTheImage() {
        val (launch, _) = videoAds(5)
        val cover = launch.container.findViewById<View>(R.id.advertisement)!!
        // awaitMain keeps draining for up to 10 s until the cover is hidden, since the video's
        // start may wait on the player thread.
        awaitMain { cover.visibility == View.GONE }
        // The same page, now bound to an image ad, must show the cover again.
        rebind(launch, Launch(0).apply { url = "http://localhost:8808/ad.png"; mtype = "image" })
        assertEquals(View.VISIBLE, cover.visibility)
    }
}
