/*
 * Checks that FoldScreenUtil treats a smallest width of exactly 600dp as no fold screen and 700dp
 * as one.
 */
package app.common2

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FoldScreenUtilTest {
    @Test
    fun wideScreenCountsAsFoldOnlyAbove600dp() {
        val app = RuntimeEnvironment.getApplication()
        RuntimeEnvironment.setQualifiers("sw600dp")
        // An activity is built after each qualifier change, before the check runs.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertFalse(FoldScreenUtil.isFoldScreen(app))

        RuntimeEnvironment.setQualifiers("sw700dp")
        Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(FoldScreenUtil.isFoldScreen(app))
    }
}
