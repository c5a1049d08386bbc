/*
 * Fans a database change out to follow-up work and keeps no state between calls. The single-type
 * overload wraps its type and uuid list into a one-element list and map, then hands off to the
 * multi-type overload. That overload requests a cloud sync unless the change came from the cloud.
 * Only when event is among the types does it queue calendar sync and alert tasks for the event
 * uuids and mark widgets dirty.
 */
package app.zentalin.db

import android.content.Context

import app.zentalin.AlertManager
import app.zentalin.Application
import app.zentalin.cloud.SpringCloudService
import app.zentalin.export.CalendarSyncManager
import app.zentalin.util.Log
import app.zentalin.util.WidgetUtil

class DatabaseChangeNotification() {

    companion object {
        fun postDataChangedNotification(
            type: DatabaseObjectType,
            source: DatabaseChangeSource,
            uuids: List<String>,
            isBatchProcessing: Boolean,
            context: Context
        ) {
            postDataChangedNotification(
                listOf(type),
                source,
                hashMapOf(type to uuids),
                isBatchProcessing,
                context
            )
        }

        fun postDataChangedNotification(
            types: List<DatabaseObjectType>,
            source: DatabaseChangeSource,
            uuids: Map<DatabaseObjectType, List<String>>,
            isBatchProcessing: Boolean,
            context: Context
        ) {
            // trigger cloud sync
            if (source != DatabaseChangeSource.cloud) {
                SpringCloudService.get(context).requestSync(true, false)
            }

            if (types.contains(DatabaseObjectType.event)) {
                // The map must hold an event entry whenever types lists event, or the !! throws;
                // both task calls below get the inverse of isBatchProcessing.
                val eventUuids = uuids[DatabaseObjectType.event]!!

                // trigger calendar event sync
                CalendarSyncManager.get(context)
                    .addSyncTasks(eventUuids, !isBatchProcessing)

                // trigger alerts
                AlertManager.get(context).addAlertTasks(eventUuids, !isBatchProcessing)

                // update widgets
                WidgetUtil.get(context).setWidgetDirty()

                // A forced widget refresh happens only when the application context is this
                // Application and it is not in the foreground.
                if (context.applicationContext != null && context.applicationContext is Application) {
                    if (!(context.applicationContext as Application).isInForground) {
                        Log.d("DatabaseChangeNotification in background - force widget updates")
                        WidgetUtil.get(context).forceUpdateWidgets()
                    }
                }
            }
        }
    }
}
