package app.statistics

import android.content.Context

/**
 * 埋点监听
 */
interface StatisticsListener {
    /**
     * @param statisticsData 序列化的统计数据
     */
    fun onStatisticsData(context: Context, statisticsData: String)
}
