/*
 * Applies follow-up steps after Room migrations, chosen by the flags in Migrations.Flags. Invoking
 * the handler first pulls its preferences, coroutine scope and event repository from the app-wide
 * module. It then copies one flag into preferences, starts an asynchronous notification repair,
 * and rewrites calendar names and colors directly on the given database. The lateinit fields are
 * usable only after inject has run, which invoke does first.
 */
package app.zentalin.common.data.room

import androidx.sqlite.db.SupportSQLiteDatabase
import app.zentalin.R
import app.zentalin.common.utils.Preferences
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DatabasePostMigrationHandler {
    private lateinit var appModule: AppModule

    private lateinit var prefs: Preferences
    private lateinit var scope: CoroutineScope

    // repositories
    private lateinit var eventRepository: ZentalinEventRepository

    operator fun invoke(db: SupportSQLiteDatabase) {
        // Must come first, because every lateinit field read below is assigned in inject and
        // reading one earlier throws.
        inject(appModuleInstance)

        // Copies the flag on every call, so a false flag also clears the stored preference.
        prefs.skipZentalinNeedsMigration = Migrations.Flags.justMigrated1to2

        if (Migrations.Flags.justMigrated4to5) {
            // Runs on the shared scope, so invoke returns before the repair finishes.
            scope.launch {
                eventRepository.repairNotificationsWithoutDate()
            }
        }

        if (Migrations.Flags.justMigrated5to6) {
            normalizeCalendarNamesAfter5to6Migration(db)
        }
    }

    fun inject(appModule: AppModule) {
        this.appModule = appModule
        prefs = appModule.preferences
        scope = appModule.coroutineScope

        // repositories
        eventRepository = appModule.eventModule.zentalinEventRepository
    }

    // sets the default names and colors of the job and events calendars
    private fun normalizeCalendarNamesAfter5to6Migration(db: SupportSQLiteDatabase) {
        val defaultCalendarJobName = appModule.context.getString(R.string.calendar_default_name_job)
        val defaultCalendarEventName = appModule.context.getString(R.string.calendar_default_name_events)

        // Rows of type 0 get the job name and rows of type 1 get the events name; colors are
        // stored as hex text without a leading hash.
        db.execSQL("UPDATE calendar SET name = ?, color = ? WHERE type = 0", arrayOf(defaultCalendarJobName, "1d9bf0"))
        db.execSQL("UPDATE calendar SET name = ?, color = ? WHERE type = 1", arrayOf(defaultCalendarEventName, "bababa"))
        // Resetting the flag stops a later invoke in the same process from overwriting the
        // calendar names again.
        Migrations.Flags.justMigrated5to6 = false
    }
}
