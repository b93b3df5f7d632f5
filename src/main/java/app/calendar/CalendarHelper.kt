package app.calendar

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.CalendarContract
import com.zenbefen.android.lib_base.base.BaseApplication
import java.util.TimeZone

/**
 * 系统日历读写（CalendarContract）
 */
object CalendarHelper {
    private const val ACCOUNT = "hmas"

    /** null when the device has no calendar provider. */
    fun getProvider(): CalendarHelper? = BaseApplication.getAppContext().contentResolver
        .acquireContentProviderClient(CalendarContract.AUTHORITY)?.let { it.close(); this }

    @SuppressLint("MissingPermission")
    fun checkEvent(context: Context, event: CalendarEvent): Boolean =
        findEvents(context, event.title, event.startTime).isNotEmpty()

    /** Writes the event with a reminder at its start; an event already there counts as written. */
    fun addEvent(context: Context, event: CalendarEvent): Boolean {
        if (checkEvent(context, event)) return true
        val calendarId = calendarId(context) ?: return false
        val values = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, event.title)
            put(CalendarContract.Events.DESCRIPTION, event.desc)
            put(CalendarContract.Events.ORGANIZER, event.userName)
            put(CalendarContract.Events.DTSTART, event.startTime.toLong())
            put(CalendarContract.Events.DTEND, event.endTime.toLong())
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        val uri = context.contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) ?: return false
        val reminder = ContentValues().apply {
            put(CalendarContract.Reminders.EVENT_ID, uri.lastPathSegment?.toLong())
            put(CalendarContract.Reminders.MINUTES, 0)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        context.contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder)
        return true
    }

    /** Sets the description of the event with this title and start; false when there is none. */
    fun updateEvent(context: Context, title: String, desc: String, startTime: String): Boolean {
        val ids = findEvents(context, title, startTime)
        ids.forEach { id ->
            val values = ContentValues().apply { put(CalendarContract.Events.DESCRIPTION, desc) }
            context.contentResolver.update(Uri.withAppendedPath(CalendarContract.Events.CONTENT_URI, id.toString()), values, null, null)
        }
        return ids.isNotEmpty()
    }

    private fun findEvents(context: Context, title: String, startTime: String): List<Long> {
        val ids = mutableListOf<Long>()
        context.contentResolver.query(
            CalendarContract.Events.CONTENT_URI, arrayOf(CalendarContract.Events._ID),
            "${CalendarContract.Events.TITLE} = ? AND ${CalendarContract.Events.DTSTART} = ?",
            arrayOf(title, startTime), null
        )?.use { while (it.moveToNext()) ids.add(it.getLong(0)) }
        return ids
    }

    /** The first calendar, else a local one made for the app. */
    private fun calendarId(context: Context): Long? {
        context.contentResolver.query(CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID), null, null, null)
            ?.use { if (it.moveToFirst()) return it.getLong(0) }
        val values = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        }
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        return context.contentResolver.insert(uri, values)?.lastPathSegment?.toLong()
    }
}
