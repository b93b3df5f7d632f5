package app.calendar

/**
 * 日历事件，时间为毫秒时间戳字符串
 */
class CalendarEvent(
    val title: String,
    val desc: String,
    val userName: String,
    val startTime: String,
    val endTime: String
)
