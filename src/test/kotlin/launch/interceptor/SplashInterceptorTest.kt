/*
 * Checks that, with no theme animation configured, the splash step lets the chain finish during
 * LaunchSteps' construction.
 */
package launch.interceptor

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SplashInterceptorTest {
    @Test
    fun withoutAThemeAnimationContinuesAtOnce() {
        assertTrue(LaunchSteps(SplashInterceptor()).finished)
    }
}
