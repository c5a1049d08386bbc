/*
 * Builds and holds the sharing feature's objects from the shared AppModule. Retrofit API
 * interfaces, services and repositories are created on first access through lazy, while DAO
 * properties are fetched from the database as soon as the module is constructed. Services depend
 * on APIs and repositories from this module, plus repositories, stores, sync workers and scopes
 * reached through other modules on appModule. Each lazy value is built once and reused by every
 * consumer. Lazy values must not be read during construction, because eager DAO properties
 * declared below them, such as ownerUserDao, would not yet be assigned.
 */
package app.zentalin.sharing.di

import app.zentalin.calendar.data.db.OwnerUserDao
import app.zentalin.calendar.data.db.SharedCalendarDao
import app.zentalin.calendar.domain.SelectedCalendarsObserver
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.data.AuthorizedUsersRepositoryImpl
import app.zentalin.sharing.data.SharedCalendarRepositoryImpl
import app.zentalin.sharing.data.api.AuthorizedUsersApi
import app.zentalin.sharing.data.api.InvitesApi
import app.zentalin.sharing.data.api.SharedCalendarApi
import app.zentalin.sharing.data.db.AuthorizedUsersDao
import app.zentalin.sharing.data.db.InvitesDao
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.domain.AuthorizedUsersService
import app.zentalin.sharing.domain.CalendarSharingService
import app.zentalin.sharing.domain.SharedCalendarRepository
import app.zentalin.sharing.ui.SharingPermissionFormatter

class SharingModuleImpl(private val appModule: AppModule) : SharingModule {

    /**
     * One InvitesApi instance is shared by both authorizedUsersService and calendarSharingService.
     */
    val invitesApi: InvitesApi by lazy {
        appModule.retrofit.create(InvitesApi::class.java)
    }

    val invitesDao: InvitesDao = appModule.database.invitesDao()

    override val authorizedUsersRepository: AuthorizedUsersRepository by lazy {
        // authorizedUsersDao is declared below but is eager, so it is already set whenever this
        // lazy block first runs after construction.
        AuthorizedUsersRepositoryImpl(
            appModule.calendarModule.ownCalendarDao,
            invitesDao,
            authorizedUsersDao,
            appModule.withTransaction
        )
    }

    val authorizedUsersApi: AuthorizedUsersApi by lazy {
        appModule.retrofit.create(AuthorizedUsersApi::class.java)
    }

    val authorizedUsersDao: AuthorizedUsersDao = appModule.database.authorizedUsersDao()

    override val authorizedUsersService: AuthorizedUsersService by lazy {
        AuthorizedUsersService(
            authorizedUsersApi,
            invitesApi,
            authorizedUsersRepository
        )
    }

    val sharedCalendarApi: SharedCalendarApi by lazy {
        appModule.retrofit.create(SharedCalendarApi::class.java)
    }

    override val sharedCalendarDao: SharedCalendarDao = appModule.database.sharedCalendarDao()

    override val sharedCalendarRepository: SharedCalendarRepository by lazy {
        SharedCalendarRepositoryImpl(
            appModule.withTransaction,
            sharedCalendarDao,
            ownerUserDao
        )
    }

    override val calendarSharingService: CalendarSharingService by lazy {
        CalendarSharingService(
            invitesApi,
            sharedCalendarApi,
            sharedCalendarRepository,
            appModule.eventModule.zentalinEventRepository,
            appModule.templateModule.templateRepository,
            appModule.cloudSyncModule.cloudSyncRepository,
            appModule.withTransaction,
            appModule.calendarModule.sharedCalendarCustomSelectionStore
        )
    }

    /**
     * Gets the same sharedCalendarRepository instance as calendarSharingService, plus both sync
     * workers from cloudSyncModule.
     */
    override val selectedCalendarsObserver: SelectedCalendarsObserver by lazy {
        SelectedCalendarsObserver(
            appModule.coroutineScope,
            sharedCalendarRepository,
            appModule.cloudSyncModule.sharedCalendarSyncWorker,
            appModule.calendarModule.calendarRepository,
            appModule.cloudSyncModule.calendarSyncWorker,
            appModule.deviceModule.deviceService
        )
    }

    override val ownerUserDao: OwnerUserDao = appModule.database.ownerUserDao()

    override val sharingPermissionFormatter: SharingPermissionFormatter by lazy {
        // The !! makes the first access of sharingPermissionFormatter throw NullPointerException
        // if resources is null.
        SharingPermissionFormatter(appModule.context.resources!!)
    }
}
