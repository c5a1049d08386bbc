/*
 * Adds calendar helpers: a default check, color, an account label and a list size cap.
 */
package app.zentalin.calendar.domain.models

import android.content.res.Resources
import app.zentalin.R

public fun Calendar.isDefault(): Boolean {
    return calendarId == Calendar.DefaultJobCalendarId || calendarId == Calendar.DefaultEventCalendarId
}

/**
 * Job calendars return null and Event calendars return their color.
 */
public fun Calendar.getCalendarColor(): String? {
    return if (type == CalendarType.Job) {
        null
    } else {
        color
    }
}

/**
 * Maps LOCAL to a device string and com.google to "Google"; other types use the account name. An
 * empty label becomes null.
 */
public fun Calendar.accountNameLabel(resources: Resources): String? {
    return when (val s = source) {
        is CalendarSource.AndroidCalendar -> {
            val name = when (s.accountType) {
                "LOCAL" -> resources.getString(R.string.calendar_menu_my_device)
                "com.google" -> "Google"
                else -> s.accountName
            }
            name.ifEmpty { null }
        }
        CalendarSource.Zentalin -> null
    }
}

public fun List<Calendar>.canCreateMore(): Boolean {
    // Returns true only below 3 entries: a size of 2 gives true and 3 gives false.
    return size < 3
}
