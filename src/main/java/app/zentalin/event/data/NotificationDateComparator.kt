/*
 * Orders pairs by the date of the Notification held as their second element.
 */
package app.zentalin.event.data

import app.zentalin.shared.domain.models.Notification

class NotificationDateComparator<T> : Comparator<T> {

    /**
     * Throws ClassCastException if an item is not a Pair whose second element is a Notification.
     * compareValues sorts null dates first.
     */
    override fun compare(a: T, b: T): Int {
        val notificationA = (a as Pair<*, *>).second as Notification
        val notificationB = (b as Pair<*, *>).second as Notification
        return compareValues(notificationA.date, notificationB.date)
    }
}
