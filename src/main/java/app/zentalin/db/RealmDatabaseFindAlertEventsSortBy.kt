/*
 * Comparator ordering events by alertDateForAlert; compareValues puts null dates before any date.
 */
package app.zentalin.db

class RealmDatabaseFindAlertEventsSortBy<T> :
    Comparator<Event> {
    override fun compare(event: Event, other: Event): Int {
        return compareValues(
            event.alertDateForAlert(),
            other.alertDateForAlert()
        )
    }
}
