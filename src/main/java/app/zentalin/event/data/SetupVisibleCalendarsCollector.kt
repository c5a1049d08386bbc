/*
 * On each emitted value, which is ignored, it refreshes the repository's visible calendars and
 * then broadcasts the active-calendars-changed intent, so receivers run after the update.
 */
package app.zentalin.event.data

import android.content.Context
import android.content.Intent

import app.zentalin.common.utils.Constants

import kotlinx.coroutines.flow.FlowCollector

class SetupVisibleCalendarsCollector(
    private val repository: AndroidEventRepositoryImpl,
    private val context: Context
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        repository.updateVisibleCalendars()
        val intent = Intent(Constants.NOTIFICATION_ACTIVE_CALENDARS_CHANGED)
        context.sendBroadcast(intent)
    }
}
