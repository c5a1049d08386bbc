/*
 * Wires the calendar feature's objects from the shared AppModule. The date utility and the DAO are
 * created when the module is constructed. The API client, repository, formatter, service and
 * selection store are created through lazy on first access. The service needs the API client and
 * the repository, so its first use creates both of them too.
 */
package app.zentalin.calendar.di

import app.zentalin.calendar.data.api.CalendarApi
import app.zentalin.calendar.data.db.CalendarRepositoryImpl
import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.CalendarService
import app.zentalin.calendar.domain.SyncStatusFormatter
import app.zentalin.calendar.ui.menu.SharedCalendarCustomSelectionStore
import app.zentalin.common.utils.CalUtil
import app.zentalin.main.di.AppModule

class CalendarModuleImpl(private val appModule: AppModule): CalendarModule {

    override val calUtil: CalUtil = CalUtil.get(appModule.context)
    /**
     * Retrofit creates the CalendarApi implementation, but only when calendarService is first
     * built.
     */
    val calendarApi: CalendarApi by lazy {
        appModule.retrofit.create(CalendarApi::class.java)
    }

    override val ownCalendarDao: OwnCalendarDao = appModule.database.calendarDao()

    /**
     * Draws on the user, event and template modules as well as the DAO, which is already set
     * because it is created at construction.
     */
    override val calendarRepository: CalendarRepository
            by lazy {
                CalendarRepositoryImpl(
                    appModule.withTransaction,
                    ownCalendarDao,
                    appModule.preferences,
                    appModule.context,
                    appModule.dataChangeDelegator,
                    appModule.userModule.userRepository,
                    appModule.eventModule.eventDao,
                    appModule.templateModule.templateDao
                )
            }

    override val syncStatusFormatter: SyncStatusFormatter by lazy {
        SyncStatusFormatter(
            appModule.calendarModule.calUtil,
            appModule.context.resources,
            appModule.preferences
        )
    }

    override val calendarService: CalendarService
            by lazy {
                CalendarService(
                    calendarApi,
                    appModule.cloudSyncModule.cloudSyncRepository,
                    appModule.eventModule.zentalinEventRepository,
                    appModule.templateModule.templateRepository,
                    calendarRepository,
                )
            }

    override val sharedCalendarCustomSelectionStore: SharedCalendarCustomSelectionStore by lazy {
        SharedCalendarCustomSelectionStore(appModule.context)
    }
}
