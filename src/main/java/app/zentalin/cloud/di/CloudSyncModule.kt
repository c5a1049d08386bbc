/*
 * Lists what a cloud sync setup must provide: the REST API, the DAOs, the repository, the
 * websocket parts, the calendar workers and the sync service. Implementations build these objects;
 * the interface itself creates nothing.
 */
package app.zentalin.cloud.di

import app.zentalin.cloud.data.CloudSyncDao
import app.zentalin.cloud.data.db.GeneralDao
import app.zentalin.cloud.data.rest.SyncApi
import app.zentalin.cloud.domain.CalendarSyncWorker
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.SharedCalendarSyncWorker
import app.zentalin.cloud.domain.SyncService
import app.zentalin.cloud.domain.WebsocketLifecycleObserver
import app.zentalin.cloud.websocket.WebSocketDelegator

/**
 * Each member is a read-only property, so callers can only get instances through this interface
 * and cannot replace them.
 */
interface CloudSyncModule {
    val syncApi: SyncApi
    val generalDao: GeneralDao
    val cloudSyncDao: CloudSyncDao
    val cloudSyncRepository: CloudSyncRepository
    val webSocketDelegator: WebSocketDelegator
    val websocketLifecycleObserver: WebsocketLifecycleObserver
    val calendarSyncWorker: CalendarSyncWorker
    val sharedCalendarSyncWorker: SharedCalendarSyncWorker
    val syncService: SyncService
}
