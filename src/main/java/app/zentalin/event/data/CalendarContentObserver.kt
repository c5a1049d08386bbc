/*
 * Watches calendar content, including changes the app makes itself. On each change it reruns the
 * producer on the IO dispatcher in the repository's app scope, sends the result downstream and
 * marks the widget dirty.
 */
package app.zentalin.event.data

import android.database.ContentObserver
import android.os.Handler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class CalendarContentObserver(
    private val repository: AndroidEventRepositoryImpl,
    private val producer: suspend () -> Any,
    private val producerScope: ProducerScope<Any>,
    handler: Handler
) : ContentObserver(handler) {
    override fun deliverSelfNotifications(): Boolean {
        return true
    }

    override fun onChange(selfChange: Boolean) {
        repository.appScope.launch(Dispatchers.IO) {
            // trySend does not suspend, so a value that the channel cannot accept is dropped.
            producerScope.trySend(producer())
            repository.widgetUtil.setWidgetDirty() // always update widget view
        }
    }
}
