/*
 * Wraps a calendar's string id as a serializable inline value.
 */
package app.zentalin.calendar.domain

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class CalendarId(val value: String)
