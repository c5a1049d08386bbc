package app.zentalin.export

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.JulianFields
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** What the tests of the More tab need of the device around the app (test code only). */
internal object TestDevice {

    /**
     * The device's calendar provider (Robolectric has none): calendar permission granted and a provider at
     * CalendarContract.AUTHORITY holding [calendars] (id to display name, account "me@mail.example"/com.google, the
     * first one primary).
     */
    fun calendarProvider(vararg calendars: Pair<Long, String>): DeviceCalendarProvider {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        val provider = Robolectric.setupContentProvider(DeviceCalendarProvider::class.java, CalendarContract.AUTHORITY)
        calendars.forEachIndexed { i, (id, name) ->
            provider.db.insert("calendars", null, ContentValues().apply {
                put(CalendarContract.Calendars._ID, id)
                put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name)
                put(CalendarContract.Calendars.ACCOUNT_NAME, "me@mail.example")
                put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google")
                put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
                put(CalendarContract.Calendars.IS_PRIMARY, if (i == 0) 1 else 0)
                put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF3366CC.toInt())
                put(CalendarContract.Calendars.VISIBLE, 1)
            })
        }
        return provider
    }
}

/**
 * A calendar provider as the platform's answers it for the app's calls: tables calendars and events in SQLite (the
 * app's selections are SQL), events joined with their calendar's colour and name as the platform's Events view does.
 */
class DeviceCalendarProvider : ContentProvider() {
    val db: SQLiteDatabase = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, calendar_access_level INTEGER, calendar_displayName TEXT, ownerAccount TEXT, isPrimary INTEGER, calendar_color INTEGER, visible INTEGER)")
        execSQL("CREATE TABLE event_rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT, eventEndTimezone TEXT, allDay INTEGER DEFAULT 0, rrule TEXT, rdate TEXT, hasAlarm INTEGER DEFAULT 0, customAppUri TEXT, deleted INTEGER DEFAULT 0, displayColor INTEGER DEFAULT 0)")
        execSQL("CREATE VIEW events AS SELECT e.*, c.calendar_color AS calendar_color, c.calendar_displayName AS calendar_displayName FROM event_rows e LEFT JOIN calendars c ON e.calendar_id = c._id")
        execSQL("CREATE VIEW instances AS SELECT *, _id AS event_id, dtstart AS begin, dtend AS end FROM events")
    }

    /** The stored event rows, columns by name. */
    fun events(): List<Map<String, Any?>> = db.rawQuery("SELECT * FROM events", null).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).associate { c.getColumnName(it) to c.getString(it) } else null }.toList()
    }

    /** Set, the provider writes no inserted or deleted row and answers 0 rows, as one that refuses them. */
    var refuseWrites = false

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null

    private fun table(uri: Uri, write: Boolean) = when (uri.pathSegments.firstOrNull()) {
        "calendars" -> "calendars"
        "events" -> if (write) "event_rows" else "events"
        "instances" -> "instances"
        else -> error("no table for $uri in this calendar provider")
    }

    private fun byId(uri: Uri, selection: String?): String? {
        val id = uri.pathSegments.getOrNull(1) ?: return selection
        return "_id = $id" + (selection?.let { " AND ($it)" } ?: "")
    }

    /** Instances by day (instances/whenbyday/<first>/<last> Julian day): the rows that overlap those local days, no series expanded. */
    private fun byDays(uri: Uri, selection: String?): String {
        val (first, last) = uri.pathSegments.takeLast(2).map { LocalDate.EPOCH.with(JulianFields.JULIAN_DAY, it.toLong()) }
        val zone = ZoneId.systemDefault()
        return "begin < ${last.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli()} AND end > " +
            "${first.atStartOfDay(zone).toInstant().toEpochMilli()}" + (selection?.let { " AND ($it)" } ?: "")
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor =
        db.query(table(uri, false), projection, if (uri.pathSegments[0] == "instances") byDays(uri, selection) else byId(uri, selection),
            selectionArgs, null, null, sortOrder)

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val id = db.insertOrThrow(table(uri, true), null, values)
        return Uri.withAppendedPath(uri, id.toString())
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        db.update(table(uri, true), values, byId(uri, selection), selectionArgs)

    override fun bulkInsert(uri: Uri, values: Array<out ContentValues>): Int = if (refuseWrites) 0 else super.bulkInsert(uri, values)

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        if (refuseWrites) 0 else db.delete(table(uri, true), byId(uri, selection), selectionArgs)
}
