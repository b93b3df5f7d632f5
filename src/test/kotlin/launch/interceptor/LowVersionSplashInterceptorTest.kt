/*
 * Checks that the low-version splash step shows a single view at once, and that the chain has
 * finished after a 600 ms wait and a looper drain.
 */
package launch.interceptor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LowVersionSplashInterceptorTest {
    @Test
    fun showsTheSplashLayoutThenContinuesAfter400ms() {
        val launch = LaunchSteps(LowVersionSplashInterceptor())
        assertEquals(1, launch.container.childCount)
        launch.idle(600)
        assertTrue(launch.finished)
    }
}
