/*
 * Suspends while collecting the activity's notification stream, handing each message to a
 * NotificationMessageCollector.
 */
package app.zentalin.common.ui

class NotificationCollectionJob(
    private val activity: TabbarActivity
) {
    suspend fun run() {
        activity.notificationCenter.notifications.collect(
            NotificationMessageCollector(activity)
        )
    }
}
