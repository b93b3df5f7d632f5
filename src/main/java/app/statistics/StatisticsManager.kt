/*
 * Keeps one shared set of statistics listeners; reportStatistics turns a map into JSON via
 * GsonUtil and hands that string to every listener through dispatchStatistics.
 */
package app.statistics

import android.content.Context
import app.common2.GsonUtil

object StatisticsManager {

    /**
     * Being a set, adding the same listener twice keeps one entry, and mutableSetOf keeps
     * insertion order as dispatch order.
     */
    private var listeners: MutableSet<StatisticsListener> = mutableSetOf()

    fun addListener(statisticsListener: StatisticsListener) {
        listeners.add(statisticsListener)
    }

    fun dispatchStatistics(context: Context, statisticsData: String) {
        listeners.forEach { it?.onStatisticsData(context, statisticsData) }
    }

    /**
     * 埋点数据序列化
     *
     * @param statisticsData 统计数据 Map 集合
     */
    fun reportStatistics(context: Context, statisticsData: Map<String, Any?>): Unit = dispatchStatistics(context, GsonUtil.toJson(statisticsData))
}
