/*
 * Feeds ScanActivity a scanned string and checks four things: the string reaches the callback held
 * in CallbackHolder, it lands in the history that ScanActivity.records reads, it shows in the
 * adapter's list, and the activity ends.
 */
package com.zenbefen.android.comp_scan

import android.content.Intent
import android.os.Looper
import app.common.CallbackHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    @Test
    fun scanResultGoesToTheCallbackAndTheHistory() {
        var received: String? = null
        // The callback is process-wide, so it is cleared right after the scan to keep it from
        // firing in later tests.
        CallbackHolder.callback = { received = it }
        val intent = Intent().putExtra("disableGoResult", true)
        val activity = Robolectric.buildActivity(ScanActivity::class.java, intent).setup().get()
        activity.onScanned("hello")
        CallbackHolder.callback = null
        assertEquals("hello", received)
        assertEquals(listOf("hello"), ScanActivity.records(activity).map { it.desc })
        // The list diffs off the main thread.
        repeat(100) {
            // Up to 100 rounds: while the list is still empty, sleep 10 ms for the background
            // diff, then drain the main looper so its result is applied. The wait is about one
            // second at most.
            if (activity.adapter.currentList.isEmpty()) Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(listOf("hello"), activity.adapter.currentList.map { it.desc })
        assertTrue(activity.isFinishing)
    }
}
