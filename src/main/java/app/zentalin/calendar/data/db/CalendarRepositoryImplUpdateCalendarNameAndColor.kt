/*
 * Renames and recolors one calendar, then flags it as modified locally.
 */
package app.zentalin.calendar.data.db

internal suspend fun CalendarRepositoryImpl.updateCalendarNameAndColor(
    calendarId: String,
    newName: String,
    newColor: String,
) {
    with(ownCalendarDao) {
        // The id resolved here, not the calendarId string, is what modifiedLocally receives.
        val id = requireCalendarId(calendarId)
        updateNameAndColor(calendarId, newName, newColor)
        modifiedLocally(listOf(id))
    }
}
