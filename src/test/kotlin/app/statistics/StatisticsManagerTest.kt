/*
 * Checks that once Tracker.track() has run, StatisticsManager.reportStatistics turns the event map
 * into one JSON string and delivers it exactly once to a listener added afterwards.
 */
package app.statistics

import android.content.Context
import app.tracker.Tracker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatisticsManagerTest {
    @Test
    fun anEventReachesEveryListenerAsJsonOnceTheTrackerStarted() {
        val got = mutableListOf<String>()
        // The tracker registers the SDK forwarder; without the SDK classes it forwards to none.
        Tracker.track()
        StatisticsManager.addListener(object : StatisticsListener {
            override fun onStatisticsData(context: Context, statisticsData: String) { got += statisticsData }
        })

        // mapOf keeps insertion order, so the expected JSON lists event before id.
        StatisticsManager.reportStatistics(RuntimeEnvironment.getApplication(), mapOf("event" to "click", "id" to 1))

        // A single element shows the event reached this listener only once.
        assertEquals(listOf("""{"event":"click","id":1}"""), got)
    }
}
