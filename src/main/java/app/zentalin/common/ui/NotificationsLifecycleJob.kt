/*
 * Runs notification collection only while the given activity is at least in the given state,
 * starting it afresh on each re-entry and cancelling it when the activity drops below that state.
 */
package app.zentalin.common.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

class NotificationsLifecycleJob(
    private val activity: ComponentActivity,
    private val state: Lifecycle.State,
    private val tabbar: TabbarActivity
) {

    suspend fun run() {
        activity.repeatOnLifecycle(state) {
            NotificationCollectionJob(tabbar).run()
        }
    }
}
