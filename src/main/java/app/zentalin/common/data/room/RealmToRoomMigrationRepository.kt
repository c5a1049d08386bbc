/*
 * Copies the data of the legacy Realm file named "Zentalin" into Room in a single pass.
 * isMigrationNeeded checks for that file and for the done flag. migrate then empties the Room
 * target, opens the Realm through config, maps each stored type to Room rows and passes them all
 * to one insertAll call; after that, cleanupAfterMigration backs the file up, deletes it and
 * records completion in preferences. Room ids come from list positions, and a map from template
 * uuid to new id links events to their templates. Opening the Realm first runs DBMigrationHelper,
 * which brings older schemas up to version 4, while DBCompactOnLaunch decides whether the file is
 * compacted on open.
 */
package app.zentalin.common.data.room

import android.content.Context
import app.zentalin.calendar.data.toTable
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.cloud.data.mappers.toData
import app.zentalin.cloud.data.rest.SyncSchema
import app.zentalin.cloud.domain.models.SyncStatus
import app.zentalin.common.data.realm.CalendarSyncTaskRealm
import app.zentalin.common.data.realm.CalenderSyncMappingRealm
import app.zentalin.common.data.realm.DeviceRealm
import app.zentalin.common.data.realm.EventRealm
import app.zentalin.common.data.realm.ReportRealm
import app.zentalin.common.data.realm.SyncInfoRealm
import app.zentalin.common.data.realm.TemplateRealm
import app.zentalin.common.data.realm.TemplateRotationRealm
import app.zentalin.common.data.realm.UserRealm
import app.zentalin.common.data.realm.toDomain
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.event.data.mappers.toData
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.calculateNotifications
import app.zentalin.export.data.toData
import app.zentalin.reports.data.mappers.toData
import app.zentalin.rotations.data.mappers.toData
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.mappers.toData
import app.zentalin.user.data.mappers.toData
import io.realm.CompactOnLaunchCallback
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import java.io.IOException
import java.util.UUID
import kotlin.math.roundToInt

// Repository for handling migration from Realm database to Room database
class RealmToRoomMigrationRepository(
    private val context: Context,
    private val migrationDao: MigrationDao,
    private val prefs: Preferences,
) : MigrationRepository {
    /**
     * True only when a "Zentalin" file exists and the migration has not already been recorded.
     * return@forEach ends just the current iteration.
     */
    override fun isMigrationNeeded(): Boolean {
        var migrationNeeded = false
        context.fileList().forEach { current ->
            if (current == "Zentalin") {
                migrationNeeded = true
                if (prefs.didRealmMigration) {
                    migrationNeeded = false
                }
                return@forEach
            }
        }

        return migrationNeeded
    }

    /**
     * Succeeds only if the Realm opens, every row is mapped and inserted, and the cleanup
     * succeeds. A failed backup or delete therefore fails the whole call even though Room already
     * holds the data.
     */
    override suspend fun migrate(): Result<Unit> {
        val start = Log.performanceStart()
        // Room is wiped before anything is read, so a repeated call after a partial or failed run
        // starts from empty tables and does not duplicate rows.
        resetTarget()

        val realm: Realm = try {
            Realm.init(context)
            val config = config(context)
            Realm.getInstance(config)
        } catch (error: Throwable) {
            Log.d(error)
            return Result.failure(error)
        }

        try {
            Log.d("Migrating realm to room")

            val templates = realm.where(TemplateRealm::class.java).findAll()
            val events = realm.where(EventRealm::class.java).findAll()
            val rotations = realm.where(TemplateRotationRealm::class.java).findAll()
            val reports = realm.where(ReportRealm::class.java).findAll()
            val syncInfos = realm.where(SyncInfoRealm::class.java).findAll()
            val syncTasks = realm.where(CalendarSyncTaskRealm::class.java).findAll()
            val syncCalendars = realm.where(CalenderSyncMappingRealm::class.java).findAll()

            val mappingStartTime = Log.performanceStart()

            // Filled while templates are mapped and read when events are mapped, so templates must
            // be processed before eventData is built.
            val uuidMapping = mutableMapOf<String, Long>()

            // Only the first SyncInfo is used. When present, both default calendars take its sync
            // state and cloud id "1".
            val firstSyncInfo = syncInfos.firstOrNull()?.toDomain()
            // The user row always gets id 1. With no SyncInfo, both user and device are null and
            // listOfNotNull later inserts none.
            val userData = firstSyncInfo?.user?.toData(id = 1L)
            val deviceData = firstSyncInfo?.device?.toData()

            // The events calendar starts unselected when the legacyCalendarSkipZentalin preference
            // is true.
            var jobCalendar = Calendar.createDefaultJob(context.resources)
            var eventsCalendar = Calendar.createDefaultEventsCalendar(context.resources).copy(
                selected = !prefs.legacyCalendarSkipZentalin,
            )
            if (firstSyncInfo != null) {
                jobCalendar = jobCalendar.copy(
                    syncStatus = firstSyncInfo.syncStatus,
                    lastSyncDate = firstSyncInfo.lastSyncDate,
                    lastSyncSchemaVersion = SyncSchema.Default.version,
                    cloudId = "1",
                )
                eventsCalendar = eventsCalendar.copy(
                    color = "bababa",
                    syncStatus = firstSyncInfo.syncStatus,
                    lastSyncDate = firstSyncInfo.lastSyncDate,
                    lastSyncSchemaVersion = SyncSchema.Default.version,
                    cloudId = "1",
                )
            }

            // Default calendars
            val calendars = listOf(
                jobCalendar.toTable(id = 1),
                eventsCalendar.toTable(id = 2),
            )

            // Templates
            val templateList = templates.mapIndexed { index, realmObject ->
                val templateId = index + 1L
                // Ids follow result order, starting at 1: the third template gets id 3, and its
                // uuid maps to 3.
                uuidMapping[realmObject.uuidRealm] = templateId

                realmObject.toDomain().toData(
                    id = templateId,
                    // Assign shift job calendar by default
                    calendarId = 1
                )
            }
            // Indexes over the same templates results as templateList, so the breaks of the third
            // template carry templateId 3.
            val templateBreaks = templates
                .map { it.breaksRealm.toList() }
                .flatMapIndexed { index, realmObjects ->
                    realmObjects.map { it.toDomain().toData(templateId = index + 1L) }
                }
            // Template notifications carry the template id as the third argument and null as the
            // second, while event notifications below use the opposite slots.
            val templateNotifications = templates.flatMapIndexed { index, realmObject ->
                realmObject
                    .toDomain()
                    .notifications
                    .map { it.toData(0L, null, index + 1L) }
            }

            // Events
            val eventList = events
                .mapIndexed { index, realmObject ->
                    val eventId = index + 1L
                    // Shift events are built against the job calendar (Room id 1) and all other
                    // types against the events calendar (Room id 2). eventData below repeats the
                    // same test for calendarId.
                    val calendar = if (realmObject.typeRealm == EventType.Shift.value) jobCalendar else eventsCalendar
                    // The Realm object is kept next to the domain event because breaks and the
                    // template uuid are read from Realm, while notifications come from the domain
                    // event.
                    Triple(eventId, realmObject, realmObject.toDomain(context, calendar))
                }
            val eventBreaks = eventList
                .flatMap { (id, realmObject, _) ->
                    realmObject.breaksRealm.map { it.toDomain().toData(eventId = id) }
                }
            // Event notifications are recalculated from the mapped event rather than copied from
            // Realm.
            val eventNotifications = eventList
                .flatMap { (id, _, event) ->
                    event.calculateNotifications().map { it.toData(0L, id, null) }
                }
            // An event without a template, or whose template uuid is not in uuidMapping, gets a
            // null templateId.
            val eventData = eventList.map { (id, realmObject, event) ->
                event.toData(
                    id = id,
                    templateId = realmObject.templateRealm
                        ?.uuidRealm
                        ?.let { uuidMapping[it] },
                    calendarId = if (realmObject.typeRealm == EventType.Shift.value) 1L else 2L
                )
            }

            // Rotations
            val rotationData = rotations.mapIndexed { index, realmObject ->
                realmObject
                    .toDomain()
                    .toData(id = index + 1L)
            }
            // Each rotation day is passed the id of its rotation, taken from rotationData at the
            // same index, so the first rotation's days carry id 1.
            val rotationDaysData = rotations.flatMapIndexed { index, realmObject ->
                val rotationId = rotationData[index].id
                realmObject.templateDaysRealm.map {
                    it.toDomain(rotationUuid = realmObject.uuidRealm).toData(id = rotationId)
                }
            }

            // Reports
            val reportsData = reports
                .map { it.toDomain().toData(reportId = 0) }

            // Export tasks
            val exportTasksData = syncTasks
                .map { it.toDomain().toData(id = 0) }

            // Calendar synchronization mapping
            val syncCalendarsData = syncCalendars
                .map { it.toDomain().toData(id = 0) }

            Log.performance("Migration mapping time", mappingStartTime)

            // Reports, export tasks and sync mappings were mapped with id 0 rather than a
            // position-based id. All tables go to the DAO in one call, after every mapping step
            // has succeeded.
            migrationDao.insertAll(
                calendars,
                listOfNotNull(userData),
                listOfNotNull(deviceData),
                eventData,
                eventBreaks,
                templateBreaks,
                eventNotifications,
                templateNotifications,
                templateList,
                rotationData,
                rotationDaysData,
                reportsData,
                exportTasksData,
                syncCalendarsData
            )
        } catch (error: Throwable) {
            // Migration failed, log the error and abort
            Log.e(error)
            // On failure the Realm file and the didRealmMigration flag stay as they were, so
            // isMigrationNeeded keeps returning true.
            realm.close()

            return Result.failure(error)
        }
        // The Realm instance is closed before its file is copied and deleted in
        // cleanupAfterMigration.
        realm.close()

        val backupResult = cleanupAfterMigration()

        Log.performance("Migration total time", start)

        return backupResult
    }

    /**
     * Public so callers can clear the Room target apart from a full migration; migrate always
     * calls it first.
     */
    suspend fun resetTarget() {
        migrationDao.wipeDatabase()
    }

    suspend fun cleanupAfterMigration(): Result<Unit> {
        try {
            // A missing file throws FileNotFoundException, which is an IOException and so ends in
            // the failure result.
            val inputFile = context.openFileInput("Zentalin")
            // copyTo returns the number of bytes copied. MODE_PRIVATE replaces any earlier backup
            // file.
            val backupSize = inputFile.use {
                context.openFileOutput("Zentalin.backup", Context.MODE_PRIVATE).use { outputFile ->
                    inputFile.copyTo(outputFile)
                }
            }

            // An empty source file therefore counts as a failed backup, and the original is kept.
            if (backupSize <= 0) {
                throw IOException("Backing up original database failed")
            }

            val deleted = context.deleteFile("Zentalin")
            if (deleted == false) {
                throw IOException("Removing old database failed")
            }

            // Only mark migration as completed, when previous backup and delete of database succeeds
            prefs.didRealmMigration = true
            // Explicitly skip the Zentalin migration afterwards
            prefs.skipZentalinNeedsMigration = true

            // Only IOException is caught; any other exception thrown here propagates to the caller
            // of migrate.
            return Result.success(Unit)
        } catch (error: IOException) {
            Log.d("Cleanup failed: ${error.stackTraceToString()}")
            return Result.failure(error)
        }
    }

    /**
     * Shared by migrate and any other caller that opens the legacy file, so each of them runs the
     * same schema migration and compaction rule.
     */
    companion object {
        // Realm config
        fun config(context: Context): RealmConfiguration {
            // Schema version 4 matches the highest step in DBMigrationHelper, so a file at
            // versions 1 to 3 is upgraded on open.
            return RealmConfiguration.Builder()
                .name("Zentalin")
                .migration(DBMigrationHelper(context))
                .schemaVersion(4)
                .compactOnLaunch(DBCompactOnLaunch())
                .allowWritesOnUiThread(true)
                .build()
        }
    }

    /**
     * Compacts the Realm file on launch when it is larger than 20 MB and less than 70% of it is used.
     */
    private class DBCompactOnLaunch : CompactOnLaunchCallback {
        /**
         * All instances compare equal, so configurations that each hold a fresh instance are not
         * told apart by this callback.
         */
        override fun equals(other: Any?): Boolean {
            other ?: return false
            return other is DBCompactOnLaunch
        }

        override fun hashCode(): Int {
            return DBCompactOnLaunch::class.hashCode()
        }

        /**
         * Example: 30 MB total with 15 MB used gives a ratio of 0.5 and returns true. A 10 MB file
         * is never compacted, whatever its usage.
         */
        override fun shouldCompact(totalBytes: Long, usedBytes: Long): Boolean {
            // Despite its name, this holds the used share of the file. With totalBytes 0 it is
            // NaN, and the size test below already makes the result false.
            val freeSpacePercentage = usedBytes.toDouble() / totalBytes
            val shouldCompact = totalBytes > 20 * 1024 * 1024 && freeSpacePercentage < 0.7

            // Rounds to two decimals for the log: 25,000,000 bytes is 23.8419 MB, which becomes
            // 2384 after scaling and rounding, then 23.84.
            val totalMB = totalBytes / 1024.0 / 1024.0
            Log.d(
                "Realm db size ${
                    (totalMB * 100).roundToInt() / 100f
                } MB shouldCompact: $shouldCompact",
            )

            return shouldCompact
        }
    }

    /**
     * Realm schema migration, applied according to the schema version set in the Realm config.
     */
    private class DBMigrationHelper(
        var context: Context,
    ) : RealmMigration {
        /**
         * This will be called with the version of the schema currently present in the database. It should iterate
         * over structure changes between the versions and update the schema until is equal to the newVersion.
         */
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            // The steps run cumulatively in order: a version 1 file passes through all three
            // blocks, while a version 3 file runs only the last.
            if (oldVersion < 2) {
                // Skipped silently if the EventRealm class is absent; the preference change below
                // runs either way.
                realm.schema[EventRealm::class.java.simpleName]?.addField("recurrenceRuleRealm", String::class.java)

                val prefs = Preferences.get(context)
                prefs.setResetSyncUpdateDate(CalendarDay(26, 9, 2022).toDateInt())
            }

            // The Device, User and SyncInfo classes must be created before the transform below,
            // because it creates objects of those classes.
            if (oldVersion < 3) {
                // Rename localtionRealm to locationRealm
                realm.schema[EventRealm::class.java.simpleName]!!.renameField("localtionRealm", "locationRealm")
                realm.schema[TemplateRealm::class.java.simpleName]!!.renameField(
                    "localtionRealm",
                    "locationRealm",
                )

                // Device
                val device = realm.schema.create(DeviceRealm::class.java.simpleName)
                // FieldAttribute.REQUIRED makes these string fields non-nullable; pushTokenRealm
                // stays nullable.
                device.addField("deviceIdRealm", String::class.java, FieldAttribute.REQUIRED)
                device.addField("pushTokenRealm", String::class.java)
                device.addField("localeRealm", String::class.java, FieldAttribute.REQUIRED)
                device.addField("appVersionRealm", String::class.java, FieldAttribute.REQUIRED)

                // User
                val user = realm.schema.create(UserRealm::class.java.simpleName)
                user.addField("userIdRealm", String::class.java, FieldAttribute.REQUIRED)
                // The user's primary key is the old account id, which is supplied when the user
                // object is created below.
                user.addPrimaryKey("userIdRealm")
                user.addField("usernameRealm", String::class.java, FieldAttribute.REQUIRED)
                user.addField("firstNameRealm", String::class.java)
                user.addField("lastNameRealm", String::class.java)
                user.addField("countryRealm", String::class.java)

                // SyncInfo links one user and one device, matching the single SyncInfo that
                // migrate reads later.
                val syncInfo = realm.schema.create(SyncInfoRealm::class.java.simpleName)
                syncInfo.addRealmObjectField("userRealm", user)
                syncInfo.addRealmObjectField("deviceRealm", device)
                syncInfo.addField("syncStatusRealm", String::class.java, FieldAttribute.REQUIRED)
                syncInfo.addField("lastSyncDateRealm", String::class.java)

                val config = realm.schema["ConfigRealm"]!!
                config.transform { obj ->
                    val accountId = obj.get<Any?>("activeCloudAccountUserId") as? String
                    val accountEmail = obj.get<Any?>("activeCloudAccountEmail") as? String
                    val latestSyncLog = obj.get<Any?>("lastSyncedRealm") as? String

                    // Both the account id and the email are needed. Otherwise no device, user or
                    // sync info is created and the flag is left unset.
                    if (accountId != null && accountEmail != null) {
                        val deviceObject = realm.createObject(DeviceRealm::class.java.simpleName)
                        deviceObject.setString("deviceIdRealm", UUID.randomUUID().toString())
                        deviceObject.setString("localeRealm", ViewUtil.get(context).getLocaleTag())
                        deviceObject.setString("appVersionRealm", "26241")

                        // The account id is passed as the primary key value required by the User
                        // class.
                        val userObject = realm.createObject(UserRealm::class.java.simpleName, accountId)
                        userObject.setString("usernameRealm", accountEmail)

                        val syncInfoObject = realm.createObject(
                            SyncInfoRealm::class.java.simpleName,
                        )
                        syncInfoObject.setObject("deviceRealm", deviceObject)
                        syncInfoObject.setObject("userRealm", userObject)
                        // The status starts as not_active and becomes active only when a last sync
                        // value exists, which is then also stored as the sync date.
                        syncInfoObject.setString("syncStatusRealm", SyncStatus.not_active.value)
                        latestSyncLog?.let {
                            syncInfoObject.setString("lastSyncDateRealm", it)
                            syncInfoObject.setString("syncStatusRealm", SyncStatus.active.value)
                        }

                        val prefs = Preferences.get(context)
                        prefs.didParseUserMigration = true
                    }
                }

                // Every ConfigRealm object is deleted after the transform, whether or not it
                // produced sync data.
                realm.delete("ConfigRealm")
            }

            if (oldVersion < 4) {
                // Safe-called so that a missing User class adds no field instead of throwing.
                val user = realm.schema[UserRealm::class.java.simpleName]
                user?.addField("hasPro", Boolean::class.java)
            }
        }

        /**
         * Equal for all instances, like DBCompactOnLaunch, so configurations built by config
         * compare alike on this member.
         */
        override fun equals(other: Any?): Boolean {
            other ?: return false
            return other is DBMigrationHelper
        }

        override fun hashCode(): Int {
            return DBMigrationHelper::class.hashCode()
        }
    }
}
