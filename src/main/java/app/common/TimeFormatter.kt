/*
 * Turns a millisecond timestamp into a relative Chinese label by comparing it with the current
 * time and with the time already elapsed since local midnight.
 */
package app.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.abs

/**
 * 时间格式化工具类
 * 用于将时间戳转换为相对时间字符串
 */
object TimeFormatter {
    /**
     * 将时间戳转换为相对时间字符串
     * @param timestamp 时间戳，单位毫秒
     * @return 格式化后的时间字符串，可能的格式有：
     *         - "刚刚"：一分钟内
     *         - "X分钟前"：一小时内
     *         - "X小时前"：今天内
     *         - "昨天 HH:mm"：昨天
     *         - "MM-dd HH:mm"：其他时间
     */
    fun formatRelativeTime(timestamp: Long): String {
        val now = System.currentTimeMillis()
        val diffMillis = timestamp - now
        val systemCal = Date(now)
        // Milliseconds elapsed since local midnight, built from the current hour, minute and
        // second, so sub-second millis are dropped.
        val systemMillis: Long = ((systemCal.hours * 60 * 60 + systemCal.minutes * 60 + systemCal.seconds) * 1000).toLong()
        // Shifts the difference so that zero means today's midnight, and any non-negative value
        // means today or later. E.g. now 10:00 and timestamp 08:30 give -5,400,000 + 36,000,000 =
        // 30,600,000, then 5,400,000 / 3,600,000 = 1, so the label is 1小时前.
        val diffMillisWithoutDay = diffMillis + systemMillis

        return when {
            diffMillisWithoutDay >= 0 -> {
                val diff = abs(diffMillis)
                when {
                    diff > 3600000 -> "${diff / 3600000}小时前"
                    diff > 60000 -> "${diff / 60000}分钟前"
                    else -> "刚刚"
                }
            }
            // Anything up to one full day before today's midnight falls on yesterday; anything
            // earlier shows month and day.
            diffMillisWithoutDay in -86400000..-1 -> "昨天 ${SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timestamp))}"
            else -> SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(Date(timestamp))
        }
    }
}
