/*
 * Updates one calendar's name and color through the repository's own-calendar DAO, then marks the
 * local id resolved from calendarId as modified locally.
 */
package app.zentalin.calendar.data.db

@JvmInline
private value class CalendarNameAndColorUpdate(
    private val impl: CalendarRepositoryImpl
) {
    suspend operator fun invoke(
        calendarId: String,
        newName: String,
        newColor: String,
    ) = impl.ownCalendarDao.run {
        val localId = requireCalendarId(calendarId)
        updateNameAndColor(calendarId, newName, newColor)
        modifiedLocally(listOf(localId))
    }
}
