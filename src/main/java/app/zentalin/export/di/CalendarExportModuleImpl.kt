/*
 * Wires the calendar export feature: it takes the DAO from the app database and lazily builds the
 * repository and export manager from shared app-level dependencies.
 */
package app.zentalin.export.di

import app.zentalin.export.data.CalendarExportDao
import app.zentalin.export.data.CalendarExportRepositoryImpl
import app.zentalin.export.domain.CalendarExportManager
import app.zentalin.export.domain.CalendarExportRepository
import app.zentalin.main.di.AppModule

class CalendarExportModuleImpl(appModule: AppModule): CalendarExportModule {

    /**
     * Fetched eagerly when the module is constructed, unlike the two lazy properties below.
     */
    val calendarExportDao: CalendarExportDao = appModule.database.calendarExportDao()

    override val calenderSyncRepository: CalendarExportRepository by lazy {
        CalendarExportRepositoryImpl(
            calendarExportDao = calendarExportDao,
            withTransaction = appModule.withTransaction
        )
    }

    /**
     * The repository is read through appModule.calendarExportModule, not this instance's own
     * property, so it is whatever module the app module exposes.
     */
    override val calendarExportManager: CalendarExportManager by lazy {
        CalendarExportManager(
            context = appModule.context,
            zentalinEventRepository = appModule.eventModule.zentalinEventRepository,
            androidEventRepository = appModule.eventModule.androidEventRepository,
            calendarExportRepository = appModule.calendarExportModule.calenderSyncRepository,
            prefs = appModule.preferences,
            dataChangeDelegator = appModule.dataChangeDelegator,
            proFeaturesActive = appModule.proVerificationModule.proFeaturesActive
        )
    }
}
