/*
 * Zero or negative ms gives "00:00". 3725000 ms is 3725 s, which gives h=1, m=2, s=5 and so
 * "1:02:05". 65000 ms gives "01:05".
 */
package app.common2

import java.util.Locale

/**
 * 播放时长格式化：毫秒转 mm:ss，满一小时为 h:mm:ss
 */
object TimeFormatter {
    fun format(ms: Long): String {
        val seconds = if (ms > 0) ms / 1000 else 0
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%02d:%02d", m, s)
    }
}
