/*
 * Supplies one calendar export repository and one export manager through read-only properties.
 */
package app.zentalin.export.di

import app.zentalin.export.domain.CalendarExportManager
import app.zentalin.export.domain.CalendarExportRepository

interface CalendarExportModule {
    val calenderSyncRepository: CalendarExportRepository
    val calendarExportManager: CalendarExportManager
}
