/*
 * Checks that push start-up, begun by the Application before the test, yields a non-empty client
 * id once the main looper drains, and that this same id is stored under the Flutter preference key
 * and the getui_cid record.
 */
package app.push

import android.os.Looper
import app.prefs.PreferenceStore
import app.report.DataRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetuiInitUtilTest {
    @Test
    fun pushStartStoresTheClientId() {
        // The Application started push; the client id is read once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val clientId = GetuiInitUtil.clientId!!
        assertTrue(clientId.isNotEmpty())
        assertEquals(clientId, PreferenceStore.getString("flutter.hmas_geTuiClientId"))
        assertEquals(clientId, DataRepository.get("getui_cid", String::class.java, ""))
    }
}
