/*
 * Declares the calendar feature's dependency set as read-only properties: a utility, a calendar
 * DAO, a repository, a sync status formatter, a service and a custom selection store, for an
 * implementation to supply.
 */
package app.zentalin.calendar.di

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.CalendarService
import app.zentalin.calendar.domain.SyncStatusFormatter
import app.zentalin.calendar.ui.menu.SharedCalendarCustomSelectionStore
import app.zentalin.common.utils.CalUtil

interface CalendarModule {
    val calUtil: CalUtil
    val ownCalendarDao: OwnCalendarDao
    val calendarRepository: CalendarRepository
    val syncStatusFormatter: SyncStatusFormatter
    val calendarService: CalendarService
   val sharedCalendarCustomSelectionStore: SharedCalendarCustomSelectionStore
}
