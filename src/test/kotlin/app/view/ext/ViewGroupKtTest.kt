/*
 * Checks that getChildView returns the child at a given index and throws IndexOutOfBoundsException
 * at or past childCount: with one child, index 0 is that child and index 1 fails.
 */
package app.view.ext

import android.view.View
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewGroupKtTest {
    @Test
    fun returnsTheChildOrThrows() {
        val group = FrameLayout(RuntimeEnvironment.getApplication())
        val child = View(group.context).also { group.addView(it) }
        assertSame(child, group.getChildView(0))
        assertThrows(IndexOutOfBoundsException::class.java) { group.getChildView(1) }
    }
}
