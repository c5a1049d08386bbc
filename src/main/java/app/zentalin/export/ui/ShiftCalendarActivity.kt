/*
 * Starts the shift calendars screen in Compose, passing the serialized calendar strings and the
 * default calendar id from the launching intent.
 */
package app.zentalin.export.ui

import android.os.Bundle
import androidx.activity.compose.setContent
import app.zentalin.common.data.realm.EventCalendar
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.common.utils.Constants

class ShiftCalendarActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()
        super.onCreate(savedInstanceState)
        // The calendars extra is required; the non-null assertion throws if it is missing.
        val calendars = intent.getStringArrayExtra("calendars")!!
        val calendarMap = mutableMapOf<String, EventCalendar>()
        calendars.forEach {
            val calendar = EventCalendar.deserializerCalendar(it)
            calendarMap[calendar.id] = calendar
        }
        val noCalendar = EventCalendar.noneCalendar(applicationContext)
        calendarMap[noCalendar.id] = noCalendar
        // Without a default id in the intent, the none calendar's id is used as the default.
        val defaultCalendar = intent.getStringExtra("defaultCalendarId") ?: Constants.EXPORT_NONE_CALENDAR_ID

        setContent {
            ShiftCalendarsScreen(
                calendars = calendars.toList(), defaultCalendarId = defaultCalendar
            )
        }
    }
}
