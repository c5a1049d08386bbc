/*
 * Upgrades the app's Room database schema from one version to the next and records, in
 * process-wide flags, which upgrades ran. Two auto-migration specs only raise a flag after Room
 * has applied their generated changes. The manual migrations 2→3 and 5→6 rebuild tables with raw
 * SQL. They create a new table, copy the rows across while transforming columns, drop the old
 * table, rename the new one and recreate its indexes. Each manual migration ends by setting its
 * own flag, so a flag is true only if every statement before it succeeded.
 */
package app.zentalin.common.data.room

import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.zentalin.common.domain.SuperId

/**
 * Holds the migration objects that the database builder registers. The migration objects keep no
 * state except the flags in Flags.
 */
object Migrations {

    /**
     * Mutable globals that start false when the process starts and are switched to true by the
     * matching migration. Nothing in this object resets them, so once set they stay true for the
     * rest of the process.
     */
    object Flags {
        /**
         * Set only by AutoMigration1to2.onPostMigrate, which runs after Room has applied the
         * generated 1→2 schema changes.
         */
        var justMigrated1to2 = false
        /**
         * Set as the last statement of the manual 2→3 migration, so it stays false if any SQL step
         * throws.
         */
        var justMigrated2to3 = false
        /**
         * Set only by AutoMigration4to5.onPostMigrate.
         */
        var justMigrated4to5 = false
        /**
         * Set as the last statement of the manual 5→6 migration, after foreign keys are switched
         * back on.
         */
        var justMigrated5to6 = false
    }

    /**
     * Room applies the schema diff for version 1→2 itself. This spec only adds a hook that runs
     * once that diff is done.
     */
    class AutoMigration1to2 : AutoMigrationSpec {
        override fun onPostMigrate(db: SupportSQLiteDatabase) {
            // The default onPostMigrate is still called before the flag is set, so base behaviour
            // is kept.
            super.onPostMigrate(db)
            // The flag is only raised here, after the generated migration has finished.
            Flags.justMigrated1to2 = true
        }
    }

    /**
     * Room applies the schema diff for version 4→5 itself. This spec only adds a post-migration
     * hook.
     */
    class AutoMigration4to5 : AutoMigrationSpec {
        override fun onPostMigrate(db: SupportSQLiteDatabase) {
            super.onPostMigrate(db)
            // Raised after the 4→5 changes are applied, in the same way as the 1→2 flag.
            Flags.justMigrated4to5 = true
        }
    }

    /**
     * Migrations that Room cannot generate, each tied to a fixed start and end version. Room runs
     * a migration's migrate only when the stored database version equals its start version.
     */
    val manualMigrations = arrayOf(

        object : Migration(2, 3) {
            // Moves the single alert value kept on events and templates into a separate
            // notification table. It then rebuilds event and template without their alert columns
            // and adds a sync schema version to calendar. The alert data must be copied out before
            // the rebuilt tables replace the old ones, because the new tables no longer have those
            // columns.
            override fun migrate(db: SupportSQLiteDatabase) {
                // create 'notification' table
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `notification` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `notificationUuid` TEXT NOT NULL,
                        `direction` INTEGER NOT NULL,
                        `origin` INTEGER NOT NULL,
                        `offset` REAL NOT NULL,
                        `date` INTEGER,
                        `eventId` INTEGER,
                        `templateId` INTEGER,
                        FOREIGN KEY(`eventId`) REFERENCES `event`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE ,
                        FOREIGN KEY(`templateId`) REFERENCES `template`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE
                    )
                    """.trimIndent()
                )
                // The two indexes on the foreign-key columns keep lookups of an event's or a
                // template's notifications from scanning the whole table.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_notification_eventId` ON notification (`eventId`)")
                // Each notification row sets only one of eventId and templateId, so each index
                // covers one kind of owner.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_notification_templateId` ON notification (`templateId`)")
                // transform 'event.alert' -> 'notification' table
                db.execSQL("""
                INSERT INTO notification (notificationUuid, direction, origin, offset, date, eventId)
                SELECT '', 0, 0, alert, alertDate, id FROM event WHERE alert IS NOT NULL AND alert >= 0
                """.trimIndent()
                )
                // transform 'template.alert' -> 'notification' table
                db.execSQL("""
                INSERT INTO notification (notificationUuid, direction, origin, offset, date, templateId)
                SELECT '', 0, 0, alert, NULL, id FROM template WHERE alert IS NOT NULL AND alert >= 0
                """.trimIndent()
                )
                // replace uuid '' by a real uuid
                val query = db.query(
                    "SELECT id FROM notification WHERE notificationUuid = '' ",
                )
                // use closes the cursor when the loop ends, even if an update throws.
                query.use {
                    // Each row still holding the placeholder uuid gets its own update.
                    // SuperId.uuidBase62() is called once per row, so rows get values from
                    // separate calls.
                    while (query.moveToNext()) {
                        // The query selects only id, so column 0 is the notification id. A
                        // notification created in the step above with alert 15 on event 7
                        // therefore yields its own id here.
                        val id = query.getLong(0) // 'id' is the first column in the result set
                        // The uuid is written straight into the SQL text and the id is a Long
                        // taken from the cursor, so the statement uses no bind arguments.
                        db.execSQL(
                            """
                            UPDATE notification SET notificationUuid = '${SuperId.uuidBase62()}' WHERE id = $id
                            """.trimIndent()
                        )
                    }
                }
                // remove 'alert' columns from 'event' table
                db.execSQL(
                    """
                CREATE TABLE IF NOT EXISTS `event_new` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                 `eventUuid` TEXT NOT NULL, `date` INTEGER NOT NULL, `cloudId` TEXT,
                  `cloudInSync` INTEGER NOT NULL, `deleted` INTEGER NOT NULL,
                   `localLastModified` REAL NOT NULL, `cloudLastModified` REAL NOT NULL,
                    `note` TEXT, `startTime` REAL NOT NULL,
                    `endTime` REAL NOT NULL, `endDate` INTEGER NOT NULL, `allDay` INTEGER NOT NULL,
                    `type` INTEGER NOT NULL, `title` TEXT, `recurrenceRule` TEXT,
                     `templateId` INTEGER, `calendarId` INTEGER DEFAULT 1, 
                     `ownerUserId` TEXT DEFAULT NULL, `location_address1` TEXT, `location_address2` TEXT, 
                     `location_longitude` REAL, `location_latitude` REAL, 
                     `location_viewport` REAL, 
                     FOREIGN KEY(`templateId`) REFERENCES `template`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL 
                     )
                """.trimIndent()
                )
                // Copies every event column except the alert fields by name, keeping ids
                // unchanged. Notifications that reference event ids therefore still point at the
                // right rows after the table is replaced.
                db.execSQL("""
                    INSERT INTO event_new (
                        id,
                        eventUuid,
                        date,
                        cloudId,
                        cloudInSync,
                        deleted,
                        localLastModified,
                        cloudLastModified,
                        location_address1,
                        location_address2,
                        location_longitude,
                        location_latitude,
                        location_viewport,
                        note,
                        startTime,
                        endTime,
                        endDate,
                        allDay,
                        type,
                        title,
                        recurrenceRule,
                        templateId,
                        calendarId,
                        ownerUserId
                    )
                    SELECT 
                        id,
                        eventUuid,
                        date,
                        cloudId,
                        cloudInSync,
                        deleted,
                        localLastModified,
                        cloudLastModified,
                        location_address1,
                        location_address2,
                        location_longitude,
                        location_latitude,
                        location_viewport,
                        note,
                        startTime,
                        endTime,
                        endDate,
                        allDay,
                        type,
                        title,
                        recurrenceRule,
                        templateId,
                        calendarId,
                        ownerUserId
                    FROM event
                """.trimIndent()
                )
                // Dropping event also drops its indexes, which is why both are recreated after the
                // rename.
                db.execSQL("DROP TABLE event")
                // After the rename, later statements and Room's schema check see the rebuilt table
                // under the name event.
                db.execSQL("ALTER TABLE event_new RENAME TO event")
                // The index names match the ones used again in the 5→6 rebuild. IF NOT EXISTS
                // avoids an error if an index with that name already exists.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_event_date ON event(date)")
                // The templateId index backs the foreign key from event to template, which has ON
                // DELETE SET NULL.
                db.execSQL("CREATE INDEX IF NOT EXISTS index_event_templateId ON event(templateId)")
                // remove 'alert' columns from 'template' table
                db.execSQL(
                    """
                CREATE TABLE IF NOT EXISTS `template_new` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                    `templateUuid` TEXT NOT NULL, 
                    `cloudId` TEXT, 
                    `cloudInSync` INTEGER NOT NULL,
                    `deleted` INTEGER NOT NULL, 
                    `localLastModified` REAL NOT NULL, 
                    `cloudLastModified` REAL NOT NULL,
                    `abbreviation` TEXT NOT NULL, 
                    `color` TEXT NOT NULL, 
                    `archived` INTEGER NOT NULL,
                    `title` TEXT NOT NULL, 
                    `startTime` REAL NOT NULL,
                    `endTime` REAL NOT NULL, 
                    `sortOrder` INTEGER NOT NULL,
                    `created` INTEGER NOT NULL, 
                    `allDay` INTEGER NOT NULL, 
                    `ownerUserId` TEXT DEFAULT NULL, 
                    `location_address1` TEXT, 
                    `location_address2` TEXT, 
                    `location_longitude` REAL, 
                    `location_latitude` REAL, 
                    `location_viewport` REAL
                    )
                """.trimIndent()
                )
                // copy templates, moving the location columns to their 'location_' names
                db.execSQL(
                    """
                    INSERT INTO template_new (
                        id, templateUuid, cloudId, cloudInSync, 
                        deleted, localLastModified, cloudLastModified,
                        location_address1, location_address2, location_longitude,
                        location_latitude, location_viewport, abbreviation,
                        color, archived, title, startTime, endTime, sortOrder,
                        created, allDay, ownerUserId
                    )
                    SELECT
                        id, templateUuid, cloudId, cloudInSync,
                        deleted, localLastModified, cloudLastModified,
                        address1 AS location_address1,
                        address2 AS location_address2,
                        longitude AS location_longitude,
                        latitude AS location_latitude,
                        viewport AS location_viewport,
                        abbreviation, color, archived, title, startTime,
                        endTime, sortOrder, created, allDay, ownerUserId
                    FROM template
                    
                """.trimIndent()
                )

                // The alert values on template were copied into notification above, so the old
                // table can be dropped.
                db.execSQL("DROP TABLE template")
                // Unlike event, no index is created for template after the rename.
                db.execSQL("ALTER TABLE template_new RENAME TO template")

                // add column `lastSyncSchemaVersion` to `calendar`
                db.execSQL(
                    """
                    ALTER TABLE calendar 
                    ADD COLUMN lastSyncSchemaVersion INTEGER NOT NULL DEFAULT 0
                    """.trimIndent()
                )

                // Reached only if every statement above ran without throwing.
                Flags.justMigrated2to3 = true
            }
        },

        object : Migration(5, 6) {
            // Splits each calendar into a work calendar (type 0) and an events calendar (type 1).
            // It creates owner_user from shared calendars, then rebuilds template and event so
            // that each row points at the new calendar id. It also gives invite and
            // authorized_user a calendarIds list and adds report.jobs. Calendar must be rebuilt
            // first, because the template and event copies look up new ids in the table that is
            // named calendar by then.
            override fun migrate(db: SupportSQLiteDatabase) {

                // Foreign-key enforcement is switched off for the rebuild and switched back on at
                // the end of this migration.
                db.execSQL("PRAGMA foreign_keys=OFF")

                // create table owner_user and populate with owner data from the calendars of other users
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `owner_user` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                    `userId` TEXT NOT NULL, 
                    `name` TEXT NOT NULL, 
                    `color` TEXT NOT NULL)
                    """.trimIndent()
                )
                // Adds one owner_user row for each calendar that has an owner. A preprint of the
                // unique index on userId is created only after this insert. Two calendar rows with
                // the same ownerUserId would therefore make the index creation throw.
                db.execSQL(
                    """
                    INSERT INTO owner_user (
                        userId,
                        name,
                        color
                    )
                    SELECT
                        ownerUserId,
                        name,
                        color
                    FROM calendar
                    WHERE ownerUserId IS NOT NULL
                    """.trimIndent()
                )

                // create index on UserId
                db.execSQL(
                    """
                CREATE UNIQUE INDEX IF NOT EXISTS `index_owner_user_userId` 
                ON `owner_user` (`userId`)
                """.trimIndent()
                )


                // create new table calendar_new
                // apply transformations before copying data from calendar

                db.execSQL(
                    """
CREATE TABLE IF NOT EXISTS `calendar_new` (
`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
`syncStatus` TEXT NOT NULL DEFAULT 'not_active', 
`lastSyncDate` TEXT, 
`name` TEXT NOT NULL DEFAULT '', 
`type` INTEGER NOT NULL, 
`color` TEXT NOT NULL DEFAULT 'bababa', 
`ownerUserId` TEXT, 
`selected` INTEGER NOT NULL DEFAULT true, 
`reSyncDate` TEXT, 
`lastSyncSchemaVersion` INTEGER NOT NULL DEFAULT 0, 
`calendarId` TEXT NOT NULL, 
`cloudId` TEXT, 
`cloudInSync` INTEGER NOT NULL, 
`localLastModified` REAL NOT NULL, 
`cloudLastModified` REAL NOT NULL,
`deleted` INTEGER NOT NULL)
                """.trimIndent()
                )
                // populate calendar_new with data from calendar:
                // for the local calendar, create 2 rows, one for type 0 (work) and one for type 1 (events)
                db.execSQL(
                    //local work calendar data
                    """
                    INSERT INTO calendar_new (
                        id,
                        syncStatus,
                        lastSyncDate,
                        name,
                        type,
                        color,
                        ownerUserId,
                        selected,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        calendarId,
                        cloudId,
                        cloudInSync,
                        localLastModified,
                        cloudLastModified,
                        deleted
                    )
                    SELECT
                        1,
                        syncStatus,
                        lastSyncDate,
                        name,
                        0,
                        color,
                        NULL,
                        CASE
                            WHEN instr(',' || selectedEventTypes || ',', ',0,') > 0 THEN 1
                            ELSE 0
                        END,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        '0',
                        CASE 
                            WHEN syncStatus != 'not_active' THEN '1' ELSE NULL
                        END,
                        CASE
                            WHEN syncStatus != 'not_active' THEN 1 ELSE 0
                        END,
                        0.0,
                        0.0,
                        0
                    FROM calendar
                    WHERE ownerUserId IS NULL
                    """.trimIndent()
                )

                // A second copy of the local calendar row becomes the events calendar, with the
                // fixed id 2 and calendarId '1'. Its selected flag depends on whether 1 appears as
                // a whole item in selectedEventTypes. With "0,1", ',' || "0,1" || ',' gives
                // ",0,1,", which contains ",1,", so selected is 1. With "10" the text is ",10,",
                // which does not match. A NULL list makes instr return NULL, so the ELSE branch
                // gives 0.
                db.execSQL(
                    //local events calendar data
                    """
                    INSERT INTO calendar_new (
                        id,
                        syncStatus,
                        lastSyncDate,
                        name,
                        type,
                        color,
                        ownerUserId,
                        selected,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        calendarId,
                        cloudId,
                        cloudInSync,
                        localLastModified,
                        cloudLastModified,
                        deleted
                    )
                    SELECT
                        2,
                        syncStatus,
                        lastSyncDate,
                        'Events',
                        1,
                        color,
                        NULL,
                        CASE
                            WHEN instr(',' || selectedEventTypes || ',', ',1,') > 0 THEN 1
                            ELSE 0
                        END,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        '1',
                        CASE 
                            WHEN syncStatus != 'not_active' THEN '1' ELSE NULL
                        END,
                        CASE
                            WHEN syncStatus != 'not_active' THEN 1 ELSE 0
                        END,
                        0.0,
                        0.0,
                        0
                    FROM calendar
                    WHERE ownerUserId IS NULL
                    """.trimIndent()
                )

                // copy data from existing calendar rows of other users
                db.execSQL(
                    """
                    INSERT INTO calendar_new (
                        id,
                        syncStatus,
                        lastSyncDate,
                        name,
                        type,
                        color,
                        ownerUserId,
                        selected,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        calendarId,
                        cloudId,
                        cloudInSync,
                        localLastModified,
                        cloudLastModified,
                        deleted
                    )
                    SELECT
                        id * 2 + 1,
                        syncStatus,
                        lastSyncDate,
                        name,
                        0,
                        color,
                        ownerUserId,
                        selected,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        '0',
                        '1',
                        1,
                        0.0,
                        0.0,
                        0
                    FROM calendar
                    WHERE ownerUserId IS NOT NULL
                    """.trimIndent()
                )

                // The events calendar of each other user gets id old*2+2, next to the work
                // calendar at old*2+1. For example, old calendar 3 becomes 7 (calendarId '0') and
                // 8 (calendarId '1'). Local calendars take ids 1 and 2, and any old id of 1 or
                // more maps to 3 or above, so the ranges do not overlap. The row is created only
                // if that owner has at least one event of type 1. Because the WHERE clause already
                // requires such an event, the CASE keeps the old selected value.
                db.execSQL(
                    """
                    INSERT INTO calendar_new (
                        id,
                        syncStatus,
                        lastSyncDate,
                        name,
                        type,
                        color,
                        ownerUserId,
                        selected,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        calendarId,
                        cloudId,
                        cloudInSync,
                        localLastModified,
                        cloudLastModified,
                        deleted
                    )
                    SELECT
                        id * 2 + 2,
                        syncStatus,
                        lastSyncDate,
                        name,
                        1,
                        color,
                        ownerUserId,
                        CASE
                            WHEN EXISTS (
                                SELECT 1
                                FROM event
                                WHERE event.ownerUserId = calendar.ownerUserId
                                  AND event.type = 1
                            ) THEN selected
                            ELSE 0
                        END,
                        reSyncDate,
                        lastSyncSchemaVersion,
                        '1',
                        '1',
                        1,
                        0.0,
                        0.0,
                        0
                    FROM calendar
                    WHERE ownerUserId IS NOT NULL
                      AND EXISTS (
                          SELECT 1
                          FROM event
                          WHERE event.ownerUserId = calendar.ownerUserId
                            AND event.type = 1
                      )
                    """.trimIndent()
                )


                // drop old table and rename
                db.execSQL("DROP TABLE calendar")

                // From this point on, calendar means the rebuilt table. The template and event
                // subqueries below resolve the new ids through it.
                db.execSQL("ALTER TABLE calendar_new RENAME TO calendar")

                // create indexes on calendar
                db.execSQL(
                    """
                    CREATE UNIQUE INDEX IF NOT EXISTS `index_calendar_calendarId_ownerUserId` 
                    ON `calendar` (`calendarId`, `ownerUserId`)
                    """.trimIndent()
                )
                // Indexes selected, which the new table stores as a separate per-calendar flag.
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_calendar_selected` 
                    ON `calendar` (`selected`)
                    """.trimIndent()
                )

                // create template_new table with calendarId
                db.execSQL(
                    """
CREATE TABLE IF NOT EXISTS `template_new` (
`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
`templateUuid` TEXT NOT NULL, 
`cloudId` TEXT, 
`cloudInSync` INTEGER NOT NULL, 
`deleted` INTEGER NOT NULL, 
`localLastModified` REAL NOT NULL, 
`cloudLastModified` REAL NOT NULL, 
`abbreviation` TEXT NOT NULL, 
`color` TEXT NOT NULL, 
`archived` INTEGER NOT NULL, 
`title` TEXT NOT NULL, 
`startTime` REAL NOT NULL, 
`endTime` REAL NOT NULL, 
`sortOrder` INTEGER NOT NULL, 
`created` INTEGER NOT NULL, 
`allDay` INTEGER NOT NULL, 
`ownerUserId` TEXT DEFAULT NULL, 
`calendarId` INTEGER, 
`location_address1` TEXT, 
`location_address2` TEXT, 
`location_longitude` REAL, 
`location_latitude` REAL, 
`location_viewport` REAL)
                """.trimIndent()
                )


                // joins the current calendar table to compute calendarId
                db.execSQL(
                    """
                    INSERT INTO template_new (
                        id,
                        templateUuid,
                        cloudId,
                        cloudInSync,
                        deleted,
                        localLastModified,
                        cloudLastModified,
                        abbreviation,
                        color,
                        archived,
                        title,
                        startTime,
                        endTime,
                        sortOrder,
                        created,
                        allDay,
                        ownerUserId,
                        calendarId,
                        location_address1,
                        location_address2,
                        location_longitude,
                        location_latitude,
                        location_viewport
                    )
                    SELECT
                        id,
                        templateUuid,
                        cloudId,
                        cloudInSync,
                        deleted,
                        localLastModified,
                        cloudLastModified,
                        abbreviation,
                        color,
                        archived,
                        title,
                        startTime,
                        endTime,
                        sortOrder,
                        created,
                        allDay,
                        ownerUserId,
                        CASE
                            WHEN ownerUserId IS NULL THEN 1
                            ELSE (
                                SELECT c.id
                                FROM calendar c
                                WHERE c.ownerUserId = template.ownerUserId
                                  AND c.calendarId = '0'
                                LIMIT 1
                            )
                        END,
                        location_address1,
                        location_address2,
                        location_longitude,
                        location_latitude,
                        location_viewport
                    FROM template
                    """.trimIndent()
                )

                // Templates without an owner go to local calendar 1. Templates of another user go
                // to that user's work calendar (calendarId '0'). For example, a template of the
                // owner whose old calendar was 3 gets calendarId 7. If no matching calendar
                // exists, the subquery returns NULL, and the nullable column keeps that value.
                db.execSQL("DROP TABLE template")
                // The rebuilt template table gets no index after the rename.
                db.execSQL("ALTER TABLE template_new RENAME TO template")


                // create event_new table with calendarId, computed from ownerUserId and type
                db.execSQL(
                    """
CREATE TABLE IF NOT EXISTS `event_new` (
`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
`eventUuid` TEXT NOT NULL, 
`date` INTEGER NOT NULL, 
`cloudId` TEXT, 
`cloudInSync` INTEGER NOT NULL, 
`deleted` INTEGER NOT NULL, 
`localLastModified` REAL NOT NULL, 
`cloudLastModified` REAL NOT NULL, 
`note` TEXT, 
`startTime` REAL NOT NULL, 
`endTime` REAL NOT NULL, 
`endDate` INTEGER NOT NULL, 
`allDay` INTEGER NOT NULL, 
`type` INTEGER NOT NULL, 
`title` TEXT, 
`recurrenceRule` TEXT, 
`templateId` INTEGER, 
`calendarId` INTEGER,
`ownerUserId` TEXT DEFAULT NULL, 
`location_address1` TEXT, 
`location_address2` TEXT, 
`location_longitude` REAL, 
`location_latitude` REAL, 
`location_viewport` REAL, 
FOREIGN KEY(`templateId`) REFERENCES `template`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )
                """.trimIndent()
                )
                // Each event goes to the calendar chosen by owner and type. Local type 0 goes to 1
                // and local type 1 goes to 2. For another user's event, type 1 goes to the
                // calendar with calendarId '1' and every other type goes to the one with '0'. For
                // example, a type 1 event of the owner whose old calendar was 3 gets 8. Local
                // events with a type other than 0 or 1 reach the subquery with a NULL owner.
                // c.ownerUserId = NULL never matches, so they get NULL.
                db.execSQL(
                    """
                    INSERT INTO event_new (
                        id,
                        eventUuid,
                        date,
                        cloudId,
                        cloudInSync,
                        deleted,
                        localLastModified,
                        cloudLastModified,
                        note,
                        startTime,
                        endTime,
                        endDate,
                        allDay,
                        type,
                        title,
                        recurrenceRule,
                        templateId,
                        calendarId,
                        ownerUserId,
                        location_address1,
                        location_address2,
                        location_longitude,
                        location_latitude,
                        location_viewport
                    )
                    SELECT
                        id,
                        eventUuid,
                        date,
                        cloudId,
                        cloudInSync,
                        deleted,
                        localLastModified,
                        cloudLastModified,
                        note,
                        startTime,
                        endTime,
                        endDate,
                        allDay,
                        type,
                        title,
                        recurrenceRule,
                        templateId,
                        CASE
                            WHEN ownerUserId IS NULL AND type = 0 THEN 1
                            WHEN ownerUserId IS NULL AND type = 1 THEN 2
                            ELSE (
                                SELECT c.id
                                FROM calendar c
                                WHERE c.ownerUserId = event.ownerUserId
                                  AND c.calendarId = CASE
                                      WHEN event.type = 1 THEN '1'
                                      ELSE '0'
                                  END
                                LIMIT 1
                            )
                        END,
                        ownerUserId,
                        location_address1,
                        location_address2,
                        location_longitude,
                        location_latitude,
                        location_viewport
                    FROM event
                    """.trimIndent()
                )

                // Dropping event also drops its indexes, so templateId and date are indexed again
                // below.
                db.execSQL("DROP TABLE event")
                // The rebuilt event keeps its foreign key to template, which now refers to the
                // template table rebuilt just above.
                db.execSQL("ALTER TABLE event_new RENAME TO event")

                // create indexes on events
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_event_templateId` 
                    ON `event` (`templateId`)
                    """.trimIndent()
                )
                // Same name and column as the date index built in the 2→3 migration.
                db.execSQL(
                    """
                    CREATE INDEX IF NOT EXISTS `index_event_date` 
                    ON `event` (`date`)
                    """.trimIndent()
                )


                // invite table : add calendarIds from permissions
                db.execSQL(
                    """
                    CREATE TABLE IF NOT EXISTS `invite_new` 
                    (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                     `token` TEXT NOT NULL, 
                     `inviteUrl` TEXT NOT NULL, 
                     `downloadUrl` TEXT NOT NULL,
                      `tokenExpiresAt` INTEGER NOT NULL, 
                      `accepted` TEXT NOT NULL, 
                      `readPermissions` TEXT NOT NULL, 
                      `calendarIds` TEXT NOT NULL)
                    """.trimIndent()
                )
                // calendarIds is derived from whether EVENTS appears as a whole comma-separated
                // item in readPermissions. For example, "A,EVENTS" gives '0,1', while a list
                // without that item gives '0'. The '0' and '1' match the calendarId values given
                // to work and events calendars.
                db.execSQL(
                    """
                    INSERT INTO invite_new (
                        id,
                        token,
                        inviteUrl,
                        downloadUrl,
                        tokenExpiresAt,
                        accepted,
                        readPermissions,
                        calendarIds
                    )
                    SELECT
                        id,
                        token,
                        inviteUrl,
                        downloadUrl,
                        tokenExpiresAt,
                        accepted,
                        readPermissions,
                        CASE
                            WHEN instr(',' || readPermissions || ',', ',EVENTS,') > 0 THEN '0,1'
                            ELSE '0'
                        END
                    FROM invite
                    """.trimIndent()
                )
                // Old ids are copied, so anything that refers to invites by id still points at the
                // same rows.
                db.execSQL("DROP TABLE invite")
                db.execSQL("ALTER TABLE invite_new RENAME TO invite")
                // authorized_user table : add calendarIds from permissions
                db.execSQL(
                    """
                CREATE TABLE IF NOT EXISTS `authorized_user_new` (
                    `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 
                    `userId` TEXT NOT NULL, 
                    `firstName` TEXT NOT NULL, 
                    `lastName` TEXT NOT NULL, 
                    `unread` INTEGER NOT NULL, 
                    `readPermissions` TEXT NOT NULL, 
                    `calendarIds` TEXT NOT NULL)
                """.trimIndent()
                )
                // Uses the same EVENTS test as the invite copy, so a user's calendarIds follows
                // the same rule as an invite's.
                db.execSQL(
                    """
                    INSERT INTO authorized_user_new (
                        id,
                        userId,
                        firstName,
                        lastName,
                        unread,
                        readPermissions,
                        calendarIds
                    )
                    SELECT
                        id,
                        userId,
                        firstName,
                        lastName,
                        unread,
                        readPermissions,
                        CASE
                            WHEN instr(',' || readPermissions || ',', ',EVENTS,') > 0 THEN '0,1'
                            ELSE '0'
                        END
                    FROM authorized_user
                    """.trimIndent()
                )
                // No index is created for authorized_user after the rename.
                db.execSQL("DROP TABLE authorized_user")
                db.execSQL("ALTER TABLE authorized_user_new RENAME TO authorized_user")

                // report table: add "jobs"
                db.execSQL(
                    """
ALTER TABLE report 
ADD COLUMN jobs TEXT NOT NULL DEFAULT ''
                """.trimIndent()
                )

                // enable foreign keys again
                db.execSQL("PRAGMA foreign_keys=ON")

                // Reached only after every statement has run, including the report change and
                // turning foreign keys back on.
                Flags.justMigrated5to6 = true
            }
        },
    )
}
