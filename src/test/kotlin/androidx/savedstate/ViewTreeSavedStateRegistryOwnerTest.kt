/*
 * Checks that a SavedStateRegistryOwner set on a view can be read back through
 * ViewTreeSavedStateRegistryOwner.get, and that setting null clears it.
 */
package androidx.savedstate

import android.view.View
import androidx.activity.ComponentActivity
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViewTreeSavedStateRegistryOwnerTest {
    @Test
    fun ownerIsFoundFromTheViewAndCleared() {
        // A created ComponentActivity serves as the owner, since it implements
        // SavedStateRegistryOwner.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).create().get()
        val view = View(activity)
        view.setViewTreeSavedStateRegistryOwner(activity)
        // assertSame checks that the very same activity comes back, not an equal one.
        assertSame(activity, ViewTreeSavedStateRegistryOwner.get(view))
        view.setViewTreeSavedStateRegistryOwner(null)
        assertNull(ViewTreeSavedStateRegistryOwner.get(view))
    }
}
