/*
 * Wires the cloud-sync object graph from the shared AppModule: the API, the DAOs, the repository,
 * the sync service, the two calendar sync workers, and the websocket delegator with its lifecycle
 * observer. The two DAOs are fetched from the database as soon as the module is built. Everything
 * else is created by lazy on first access and then reused, so the workers, the delegator and the
 * observer share one SyncService and one repository. Objects are built in the order they are first
 * accessed, not in the order they are declared.
 */
package app.zentalin.cloud.di

import app.zentalin.cloud.data.CloudSyncDao
import app.zentalin.cloud.data.CloudSyncRepositoryImpl
import app.zentalin.cloud.data.db.GeneralDao
import app.zentalin.cloud.data.rest.SyncApi
import app.zentalin.cloud.domain.CalendarSyncWorker
import app.zentalin.cloud.domain.CloudSyncRepository
import app.zentalin.cloud.domain.SharedCalendarSyncWorker
import app.zentalin.cloud.domain.SyncService
import app.zentalin.cloud.domain.WebsocketLifecycleObserver
import app.zentalin.cloud.websocket.WebSocketDelegator
import app.zentalin.main.di.AppModule

class CloudSyncModuleImpl(private val appModule: AppModule) : CloudSyncModule {

    /**
     * Created once from the app's Retrofit instance, so this API uses that instance's base URL and
     * configuration.
     */
    override val syncApi: SyncApi by lazy {
        appModule.retrofit.create(SyncApi::class.java)
    }

    /**
     * Unlike the lazy members, this is read eagerly, so the database is accessed as soon as the
     * module is constructed.
     */
    override val generalDao: GeneralDao = appModule.database.generalDao()
    override val cloudSyncDao: CloudSyncDao = appModule.database.syncDao()
    override val cloudSyncRepository: CloudSyncRepository by lazy {
        // Draws DAOs and repositories from the other feature modules; generalDao is reached
        // through appModule.cloudSyncModule rather than through this instance's own field.
        CloudSyncRepositoryImpl(
            cloudSyncDao = cloudSyncDao,
            eventDao = appModule.eventModule.eventDao,
            templateDao = appModule.templateModule.templateDao,
            rotationDao = appModule.rotationModule.rotationDao,
            reportDao = appModule.reportModule.reportDao,
            withTransaction = appModule.withTransaction,
            generalDao = appModule.cloudSyncModule.generalDao,
            sharedCalendarDao = appModule.sharingModule.sharedCalendarDao,
            ownCalendarDao = appModule.calendarModule.ownCalendarDao,
            calendarRepository = appModule.calendarModule.calendarRepository,
            prefs = appModule.preferences,
            context = appModule.context,
            ownerUserDao = appModule.sharingModule.ownerUserDao,
        )
    }

    override val webSocketDelegator: WebSocketDelegator by lazy {
        // The list is passed by position and holds both sync workers plus the authorized-users
        // service. The first access to the delegator therefore also builds both workers and,
        // through them, syncService.
        WebSocketDelegator(
            context = appModule.context,
            userRepository = appModule.userModule.userRepository,
            tokenManager = appModule.userModule.tokenManager,
            listOf(
                calendarSyncWorker,
                sharedCalendarSyncWorker,
                appModule.sharingModule.authorizedUsersService
            ),
            refreshToken = appModule.refreshToken,
            serverUriProvider = appModule.serverUrlProvider
        )
    }

    override val websocketLifecycleObserver: WebsocketLifecycleObserver by lazy {
        WebsocketLifecycleObserver(
            userRepository = appModule.userModule.userRepository,
            webSocketDelegator = webSocketDelegator,
            appScope = appModule.coroutineScope
        )
    }

    /**
     * Both workers receive the same syncService and deviceService instances, so creating either
     * worker builds the shared SyncService if it does not exist yet.
     */
    override val calendarSyncWorker: CalendarSyncWorker by lazy {
        CalendarSyncWorker(
            appScope = appModule.coroutineScope,
            dataChangeDelegator = appModule.dataChangeDelegator,
            calendarService = appModule.calendarModule.calendarService,
            calendarRepository = appModule.calendarModule.calendarRepository,
            syncService = syncService,
            deviceService = appModule.deviceModule.deviceService
        )
    }

    override val sharedCalendarSyncWorker: SharedCalendarSyncWorker by lazy {
        SharedCalendarSyncWorker(
            cloudSyncRepository = cloudSyncRepository,
            appScope = appModule.coroutineScope,
            calendarSharingService = appModule.sharingModule.calendarSharingService,
            sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository,
            syncService = syncService,
            deviceService = appModule.deviceModule.deviceService
        )
    }

    /**
     * The arguments are positional, so their order must match the SyncService constructor.
     * Building it also creates cloudSyncRepository and syncApi if they have not been made yet.
     */
    override val syncService: SyncService by lazy {
        SyncService(
            appModule.context,
            cloudSyncRepository,
            appModule.userModule.userRepository,
            syncApi,
            appModule.dataChangeDelegator,
            appModule.preferences
        )
    }
}
