/*
 * Checks the guide launch step with the shipped config: it puts a GuideView first in the container
 * and holds the chain. Clicking the GuideView's second child, a TextView, and draining the looper
 * must then finish the chain.
 */
package launch.interceptor

import android.widget.TextView
import com.zenbefen.android.lib_hogeview.view.guideview.GuideView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideInterceptorTest {
    @Test
    fun showsTheConfiguredGuideAndSkipContinues() {
        // The shipped config's main.guide has one page.
        loadShippedConfig()
        val launch = LaunchSteps(GuideInterceptor())
        val guide = launch.container.getChildAt(0) as GuideView
        assertFalse(launch.finished)
        (guide.getChildAt(1) as TextView).performClick()
        launch.idle()
        assertTrue(launch.finished)
    }
}
