/*
 * Wires the event feature's objects from the shared AppModule. The DAO is taken eagerly at
 * construction, while both repositories and CalUtil are built lazily on first access and then
 * reused. The two Android repositories differ only in the isWidget flag. Both delegate to the
 * Zentalin repository, which they fetch through appModule.eventModule rather than from this
 * instance.
 */
package app.zentalin.event.di

import app.zentalin.common.utils.CalUtil
import app.zentalin.event.data.AndroidEventRepositoryImpl
import app.zentalin.event.data.ZentalinEventRepositoryImpl
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.main.di.AppModule

class EventModuleImpl(private val appModule: AppModule) : EventModule {
    /**
     * Resolved when the module is constructed, so appModule.database must already be usable then;
     * the Zentalin repository below receives this same DAO.
     */
    override val eventDao = appModule.database.eventDao()

    override val zentalinEventRepository: ZentalinEventRepository by lazy {
        ZentalinEventRepositoryImpl(
            context = appModule.context,
            eventDao = eventDao,
            calendarRepository = appModule.calendarModule.calendarRepository,
            templateDao = appModule.templateModule.templateDao,
            userRepository = appModule.userModule.userRepository,
            recurrenceUtil = appModule.recurrenceUtil,
            prefs = appModule.preferences,
            withTransaction = appModule.withTransaction,
            dataChangeDelegator = appModule.dataChangeDelegator,
            ownCalendarDao = appModule.calendarModule.ownCalendarDao,
            cloudSyncRepository = appModule.cloudSyncModule.cloudSyncRepository
        )
    }
    override val androidEventRepository: AndroidEventRepository by lazy {
        AndroidEventRepositoryImpl(
            context = appModule.context,
            widget = false,
            proFeaturesActive = appModule.proVerificationModule.proFeaturesActive,
            zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
            appScope = appModule.coroutineScope,
            widgetUtil = appModule.widgetUtil,
            prefs = appModule.preferences
        )
    }
    /**
     * A separate lazy instance with isWidget = true, so widget code gets its own repository object
     * instead of sharing the app's.
     */
    override val androidEventRepositoryForWidget: AndroidEventRepository by lazy {
        AndroidEventRepositoryImpl(
            context = appModule.context,
            widget = true,
            proFeaturesActive = appModule.proVerificationModule.proFeaturesActive,
            zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
            appScope = appModule.coroutineScope,
            widgetUtil = appModule.widgetUtil,
            prefs = appModule.preferences
        )
    }
    override val calUtil: CalUtil by lazy { CalUtil[appModule.context] }
}
