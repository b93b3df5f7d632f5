/*
 * Checks that an event reported through StatisticsManager reaches every statistics SDK the shipped
 * config enables, and that parsing the config again builds no further SDK objects. Both tests read
 * StandInStatisticsSdk.created, a list shared by the whole process. So they compare against its
 * latest entries or its size, and never assume it starts empty.
 */
package app.statistics

import android.os.Looper
import androidx.lifecycle.LiveData
import app.event.EventUtils
import app.tracker.Tracker
import com.zenbefen.android.comp_hmas_haibo_statistic.HmasHaiboStatisticUtils
import com.zenbefen.android.comp_shw_analytics.ShwAnalyticsStatisticsUtils
import com.zenbefen.android.comp_sobey.SobeyStatisticsUtils
import com.zenbefen.android.comp_tmuyun.TmuyunStatisticsUtils
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import launch.interceptor.loadShippedConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import statistics.StandInStatisticsSdk

@RunWith(RobolectricTestRunner::class)
class StatisticsSdkForwardingTest {
    @Test
    fun anEventTheAppReportsReachesEverySdkTheShippedConfigNames() {
        val app = RuntimeEnvironment.getApplication()
        // A post an earlier test left in the main looper at its end is dropped and would hold back every later one.
        LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }
            .set(ConfigCenter.mainConfigParsed, LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null))
        // A start with the shipped config, then what SplashActivity runs once the privacy policy is agreed.
        ConfigCenter.initConfigs()
        // Drains what initConfigs posted to the main looper so that work has run before
        // Tracker.track starts the SDKs.
        shadowOf(Looper.getMainLooper()).idle()
        Tracker.track()
        // The tracker starts once per process, so the SDKs may come from an earlier start: the latest of each.
        val sdks = listOf(SobeyStatisticsUtils::class, TmuyunStatisticsUtils::class, ShwAnalyticsStatisticsUtils::class, HmasHaiboStatisticUtils::class)
            .map { type -> StandInStatisticsSdk.created.last { type.isInstance(it) } }
        // sdks keeps the order of the type list, so index 1 is the TmuyunStatisticsUtils instance,
        // whose config must carry the shipped appSecret.
        assertEquals("0", sdks[1].config?.getString("appSecret"))

        StatisticsManager.reportStatistics(app, EventUtils.generateEventData("userLogin", emptyMap<String, Any>()))

        // Every SDK's most recent event must be this exact JSON: the event name plus an empty
        // params object built from the empty map.
        sdks.forEach { assertEquals("""{"eventName":"userLogin","params":{}}""", it.events.last()) }
    }

    @Test
    fun aConfigRefreshMakesNoSecondSdks() {
        loadShippedConfig()
        Tracker.track()
        // Only the count before and after matters, since earlier tests may already have filled the
        // list.
        val made = StandInStatisticsSdk.created.size
        loadShippedConfig() // the main config is parsed again
        assertEquals(made, StandInStatisticsSdk.created.size)
    }
}
