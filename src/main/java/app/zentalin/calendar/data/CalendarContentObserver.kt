/*
 * On each content change, reruns the producer on the IO dispatcher in the repository's app scope,
 * pushes the result into the producer scope's channel, then flags widgets for refresh.
 */
package app.zentalin.calendar.data

import android.database.ContentObserver
import android.os.Handler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch

class CalendarContentObserver(
    private val repository: AndroidCalendarRepositoryImpl,
    private val producer: suspend () -> Any?,
    private val scope: ProducerScope<Any?>,
    handler: Handler,
) : ContentObserver(handler) {
    /**
     * Returning true also delivers changes caused by this observer itself.
     */
    override fun deliverSelfNotifications(): Boolean {
        return true
    }

    // Reloads the value on the IO dispatcher, sends it and marks the widgets for refresh.
    override fun onChange(selfChange: Boolean) {
        repository.appScope.launch(Dispatchers.IO) {
            // trySend never suspends; if the channel rejects the value, it is dropped and widgets
            // are still marked dirty.
            scope.trySend(producer())
            repository.widgetUtil.setWidgetDirty()
        }
    }
}
