package app.zentalin.sharing.domain

/**
 * For repositories whose items reference a calendar, so orphaned items can be purged.
 */
interface RepositoryWithCalendarRelation {
    /**
     * Deletes all items of the repository that have no calendar associated.
     */
    suspend fun cascadeItemsWithoutCalendar()
}
