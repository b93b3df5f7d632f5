/*
 * Registers one StatisticsInvoker with StatisticsManager on the first call to track. The started
 * flag makes every later call do nothing.
 */
package app.tracker

import app.flutter.StatisticsInvoker
import app.statistics.StatisticsManager
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * Starts the statistics SDKs once the user has agreed to the privacy policy.
 */
object Tracker {
    private var started = false

    fun track() {
        if (!started) {
            started = true
            StatisticsManager.addListener(StatisticsInvoker(BaseApplication.getInstance()))
        }
    }
}
