/*
 * Adds a String extension that wraps the string in a CalendarId.
 */
@file:JvmName("CalendarIdKt")

package app.zentalin.calendar.domain

fun String.toCalendarId(): CalendarId = CalendarId(this)
