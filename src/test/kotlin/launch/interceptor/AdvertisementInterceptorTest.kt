/*
 * Tests AdvertisementInterceptor inside the LaunchSteps harness. Before each test, a one-byte file
 * is written at the cache path that the ad URL hashes to, and the splash ad content is stored, so
 * the interceptor finds a cached ad with no network. Skip continues the launch, and enter also
 * posts the ad link to ConfigCenter.mainConfigStatus.
 */
package launch.interceptor

import android.view.View
import android.widget.TextView
import app.common2.ImageSaver
import app.report.DataRepository
import com.zenbefen.android.lib_architecture.R
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import net.rentarex.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdvertisementInterceptorTest {
    private val url = "http://localhost:8808/ad.png"

    @Before
    fun cacheAnAd() {
        // The path comes from the same hashed file name the interceptor looks up, so the ad counts
        // as already downloaded.
        File(ImageSaver.getFilePath(ConfigCenter.getAdvertDir(), ConfigCenter.buildHashedFileName(url))).writeBytes(byteArrayOf(1))
        // param.time 3 is the countdown, shown as "Skip 3".
        DataRepository.save(Request("SPLASH_AD_CONTENT", storeValue =
            """{"launch":{"url":"$url","mtype":"image","link":"hmas://ad","link_text":"Go","param":{"time":"3"}}}"""))
    }

    @Test
    fun showsTheAdWithItsCountdownAndSkipContinues() {
        val launch = LaunchSteps(AdvertisementInterceptor())
        val skip = launch.container.findViewById<TextView>(R.id.skip)!!
        assertEquals("Skip 3", skip.text.toString())
        skip.performClick()
        // Idling runs the work queued by the click, so finished reflects it.
        launch.idle()
        assertTrue(launch.finished)
    }

    @Test
    fun enterPostsTheAdLinkAndEnds() {
        val launch = LaunchSteps(AdvertisementInterceptor())
        launch.container.findViewById<View>(R.id.enter)!!.performClick()
        launch.idle()
        assertTrue(launch.finished)
        // Enter hands the ad's link on through mainConfigStatus.
        assertEquals("hmas://ad", ConfigCenter.mainConfigStatus.value)
    }
}
