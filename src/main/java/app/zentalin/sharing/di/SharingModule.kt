/*
 * Declares the sharing dependencies a container must supply, each as a read-only property: two
 * repositories, two services, two calendar DAOs, a selected-calendars observer and a permission
 * formatter.
 */
package app.zentalin.sharing.di

import app.zentalin.calendar.data.db.OwnerUserDao
import app.zentalin.calendar.data.db.SharedCalendarDao
import app.zentalin.calendar.domain.SelectedCalendarsObserver
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.domain.AuthorizedUsersService
import app.zentalin.sharing.domain.CalendarSharingService
import app.zentalin.sharing.domain.SharedCalendarRepository
import app.zentalin.sharing.ui.SharingPermissionFormatter

interface SharingModule {
    val authorizedUsersRepository: AuthorizedUsersRepository

    val authorizedUsersService: AuthorizedUsersService

    val calendarSharingService: CalendarSharingService

    /**
     * The calendar DAOs sit next to the domain repositories, so consumers can reach the database
     * layer without a repository.
     */
    val ownerUserDao: OwnerUserDao

    val selectedCalendarsObserver: SelectedCalendarsObserver

    val sharedCalendarDao: SharedCalendarDao

    val sharedCalendarRepository: SharedCalendarRepository

    val sharingPermissionFormatter: SharingPermissionFormatter
}
