/*
 * Defines the app's Room database: the entity tables it stores, the schema version, the migration
 * path to that version and the DAO accessors. Factory.create builds it on the file Zentalin.db,
 * registers the manual migrations next to the annotation's auto migrations, applies the
 * performance settings and adds a callback so the post-migration handler runs each time the
 * database is opened. Room generates the concrete subclass at build time.
 */
package app.zentalin.common.data.room

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.data.db.OwnerUserDao
import app.zentalin.calendar.data.db.SharedCalendarDao
import app.zentalin.cloud.data.CloudSyncDao
import app.zentalin.cloud.data.db.DeviceDao
import app.zentalin.cloud.data.db.GeneralDao
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.event.data.db.EventDao
import app.zentalin.export.data.CalendarExportDao
import app.zentalin.notification.data.db.AlarmRequestDao
import app.zentalin.reports.data.db.ReportDao
import app.zentalin.rotations.data.db.RotationDao
import app.zentalin.sharing.data.db.AuthorizedUsersDao
import app.zentalin.sharing.data.db.InvitesDao
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.user.data.db.UserDao
import app.zentalin.calendar.data.db.CalendarTable
import app.zentalin.cloud.data.db.DeviceTable
import app.zentalin.event.data.db.EventTable
import app.zentalin.export.data.CalendarSyncMappingTable
import app.zentalin.export.data.CalendarSyncTaskTable
import app.zentalin.notification.data.db.AlarmRequestTable
import app.zentalin.reports.data.db.ReportTable
import app.zentalin.rotations.data.db.RotationDayTable
import app.zentalin.rotations.data.db.RotationTable
import app.zentalin.shared.data.db.BreakTable
import app.zentalin.shared.data.db.NotificationTable
import app.zentalin.sharing.data.db.AuthorizedUserTable
import app.zentalin.sharing.data.db.InviteTable
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.templates.data.db.TemplateTable
import app.zentalin.user.data.db.UserTable

/**
 * Version 7 is the current schema, and exportSchema makes Room write a schema file per version,
 * which the auto migrations are generated from. Auto migrations cover 1→2, 3→4, 4→5 and 6→7, two
 * of them with a spec class. Room chains steps from a file's version up to 7, so 2→3 and 5→6 have
 * to come from the manual migrations. Changing any entity's schema needs a version bump and a new
 * step, or existing files will not open.
 */
@Database(
    entities = [
        UserTable::class,
        EventTable::class,
        BreakTable::class,
        NotificationTable::class,
        TemplateTable::class,
        RotationTable::class,
        RotationDayTable::class,
        ReportTable::class,
        CalendarTable::class,
        DeviceTable::class,
        InviteTable::class,
        CalendarSyncMappingTable::class,
        CalendarSyncTaskTable::class,
        AuthorizedUserTable::class,
        OwnerUserTable::class,
        AlarmRequestTable::class,
    ],
    version = 7,
    exportSchema = true,
    autoMigrations = [
        AutoMigration(from = 1, to = 2, spec = Migrations.AutoMigration1to2::class),
        AutoMigration(from = 3, to = 4),
        AutoMigration(from = 4, to = 5, spec = Migrations.AutoMigration4to5::class),
        AutoMigration(from = 6, to = 7),
    ]
)
abstract class ZentalinDatabase : RoomDatabase() {
    /**
     * Room supplies each DAO implementation in the generated subclass.
     */
    abstract fun userDao(): UserDao
    abstract fun eventDao(): EventDao
    abstract fun templateDao(): TemplateDao
    abstract fun rotationDao(): RotationDao
    abstract fun syncDao(): CloudSyncDao
    abstract fun migrationDao(): MigrationDao
    abstract fun reportDao(): ReportDao
    abstract fun calendarDao(): OwnCalendarDao
    abstract fun sharedCalendarDao(): SharedCalendarDao
    abstract fun ownerUserDao(): OwnerUserDao
    abstract fun deviceDao(): DeviceDao
    abstract fun invitesDao(): InvitesDao
    abstract fun generalDao(): GeneralDao
    abstract fun calendarExportDao(): CalendarExportDao
    abstract fun authorizedUsersDao(): AuthorizedUsersDao
    abstract fun alarmRequestDao(): AlarmRequestDao

    object Factory {
        /**
         * Each call builds a new database instance. Room picks migrations by their from and to
         * versions, so the order in which migrations are added does not matter.
         */
        fun create(
            context: Context,
            databasePostMigrationHandler: DatabasePostMigrationHandler,
            devPrefs: DevSettingsPreferences,
        ) = Room
            .databaseBuilder<ZentalinDatabase>(context, "Zentalin.db")
            .addMigrations(*Migrations.manualMigrations)
            .applyPerformanceConfig()
            .addCallback(object : Callback() {
                // Room calls onOpen after creation or any pending migrations have finished, so the
                // handler sees the final schema. It also runs on opens where no migration
                // happened.
                override fun onOpen(db: SupportSQLiteDatabase) {
                    super.onOpen(db)
                    databasePostMigrationHandler(db)
                }
            })
            .build()
    }
}
