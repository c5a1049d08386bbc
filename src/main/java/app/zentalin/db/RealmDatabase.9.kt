package app.zentalin.db

import android.content.Context
import app.zentalin.Constants
import app.zentalin.cloud.SyncStatus
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import io.realm.CompactOnLaunchCallback
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.Realm
import io.realm.RealmMigration
import io.realm.RealmResults
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlin.math.roundToInt

class RealmDatabase : Database {

    private lateinit var context: Context
    private lateinit var realm: Realm
    private var observers = hashMapOf<String, RealmResults<*>>()

    override fun createSyncInfo(
        deviceId: String,
        pushToken: String,
        locale: String,
        appVersion: String,
        userId: String,
        firstName: String,
        lastName: String,
        username: String,
        country: String,
        hasPro: Boolean
    ) {
        // All old sync, device and user rows are cleared first, so at most one of each exists. The
        // findFirst calls below rely on that.
        realm.executeTransaction { realm ->
            //delete old data
            realm.delete(SyncInfoRealm::class.java)
            realm.delete(DeviceRealm::class.java)
            realm.delete(UserRealm::class.java)

            val deviceRealm = DeviceRealm().apply {
                deviceIdRealm = deviceId
                pushTokenRealm = pushToken
                localeRealm = locale
                appVersionRealm = appVersion
            }
            val userRealm = UserRealm().apply {
                userIdRealm = userId
                firstNameRealm = firstName
                lastNameRealm = lastName
                usernameRealm = username
                countryRealm = country
                this.hasPro = hasPro
            }
            val syncInfoRealm = SyncInfoRealm().apply {
                syncStatusRealm = SyncStatus.not_active.value
                this.userRealm = userRealm
                this.deviceRealm = deviceRealm
            }

            realm.copyToRealm(syncInfoRealm)
        }
    }

    override fun <T : CloudObject> updateAsPotentiallyCloudOnServer(clazz: Class<T>, uuids: List<String>) {
        // An empty list returns early without opening a write transaction.
        if (uuids.isEmpty()) {
            return
        }

        val realmClass = realmClassForCloudClass(clazz.simpleName)
        realm.executeTransaction {
            val objects = realm.where(realmClass)
                .`in`("uuidRealm", uuids.toTypedArray())
                .findAll()

            for (realmObject in objects) {
                val cloudObjectRealm = realmObject as CloudObjectRealm
                cloudObjectRealm.updateCloudIdRealm(Constants.CLOUD_ID_POTENTIALLY_ON_SERVER)
            }
        }
    }

    override fun updateAfterCloudCreateOrUpdate(clazz: Class<*>, uuids: List<String>, modificationIds: Map<String, Double>) {
        // An empty list returns early without opening a write transaction.
        if (uuids.isEmpty()) {
            return
        }

        realm.executeTransaction { transactionRealm ->
            for (uuid in uuids) {
                val objectRealm = transactionRealm
                    .where(realmClassForCloudClass(clazz.simpleName))
                    .equalTo("uuidRealm", uuid)
                    .findFirst()

                // potential errors
                // - object is no longer inSync because it was already modified
                // - object was deleted
                val realmObject = objectRealm as? CloudObjectRealm
                if (realmObject != null) {
                    val localLastModified = realmObject.localLastModified()
                    val modificationDateReported = modificationIds[realmObject.uuid()]
                    // The cloud id is set even when the object changed during the upload. Only the
                    // in-sync flag depends on the change check.
                    realmObject.updateCloudIdRealm("1")
                    // The object is in sync only if the server echoed the same modification value
                    // the object still has. A missing entry or a later local edit leaves it out of
                    // sync.
                    if (modificationDateReported != null && modificationDateReported == localLastModified) {
                        realmObject.updateCloudInSyncRealm(true)
                    } else {
                        Log.d("object was modified during cloud update - set in sync to false " + realmObject.uuid())
                        realmObject.updateCloudInSyncRealm(false)
                    }
                } else {
                    // Objects deleted since the upload are logged and skipped, not treated as
                    // errors.
                    Log.d("Missing objects for updateAfterCloudUpdate $uuid")
                }
            }
        }
    }

    override fun updateAfterCloudDelete(uuids: List<String>?, clazz: Class<*>) {
        // A null or empty list returns early without opening a write transaction.
        if (uuids == null || uuids.isEmpty()) {
            return
        }

        realm.executeTransaction {
            val objectsRealm = it
                .where(realmClassForCloudClass(clazz.simpleName))
                .`in`("uuidRealm", uuids.toTypedArray())
                .findAll()

            for (objectRealm in objectsRealm) {
                val realmObject = objectRealm as CloudObjectRealm
                // Objects already gone locally just don't match the query. Only the ones still
                // present are marked in sync.
                realmObject.updateCloudInSyncRealm(true)
            }
        }
    }

    override fun registerSyncInfoObserver(onInsert: () -> Unit): DatabaseObserver {
        val observer = DatabaseObserver()

        val results = realm.where(SyncInfoRealm::class.java).findAll()
        // Only insertions fire the callback; changes to or deletion of the existing row do not.
        results.addChangeListener { _, changeSet ->
            val insertions = changeSet.insertions
            if (insertions.isNotEmpty()) {
                onInsert()
            }
        }

        observer.notificationToken = UUID.randomUUID().toString()
        // The results are kept in the map under a random token. Realm stops notifying once the
        // results are garbage collected, so this reference keeps the listener alive.
        observers[observer.notificationToken!!] = results
        return observer
    }

    override fun updateSyncInfoUser(username: String?, firstName: String?, lastName: String?, country: String?, hasPro: Boolean?) {
        realm.executeTransaction {
            // This needs createSyncInfo to have run first. The non-null cast throws if there is no
            // sync info row.
            val syncInfo = it.where(SyncInfoRealm::class.java).findFirst() as SyncInfoRealm
            syncInfo.userRealm.also { userRealm ->
                if (firstName != null) {
                    userRealm.firstNameRealm = firstName
                }
                if (lastName != null) {
                    userRealm.lastNameRealm = lastName
                }
                if (username != null) {
                    userRealm.usernameRealm = username
                }
                if (country != null) {
                    userRealm.countryRealm = country
                }
                if (hasPro != null) {
                    userRealm.hasPro = hasPro
                }
            }
        }
    }

    override fun deleteLocaleReportsData() {
        realm.executeTransaction {
            it.delete(ReportRealm::class.java)
        }
    }

    override fun updateSyncStatus(syncStatus: SyncStatus) {
        realm.executeTransaction {
            // Unlike the user and device updates, this does nothing when no sync info exists.
            val syncInfo = it.where(SyncInfoRealm::class.java).findFirst() as SyncInfoRealm?
            syncInfo?.apply {
                syncStatusRealm = syncStatus.value
            }
        }
    }

    override fun updateDevice(deviceId: String?, locale: String?, appVersion: String?, pushToken: String?) {
        realm.executeTransaction {
            // This needs createSyncInfo to have run first. The non-null cast throws if there is no
            // device row.
            val deviceRealm = it.where(DeviceRealm::class.java).findFirst() as DeviceRealm
            deviceRealm.also {
                if (deviceId != null) {
                    it.deviceIdRealm = deviceId
                }
                if (locale != null) {
                    it.localeRealm = locale
                }
                if (pushToken != null) {
                    it.pushTokenRealm = pushToken
                }
                if (appVersion != null) {
                    it.appVersionRealm = appVersion
                }
            }
        }
    }

    override fun getUserSyncInfoFlow(): Flow<SyncInfoRealm?> {
        return getRealmFlow(
            realmClass = SyncInfoRealm::class.java,
            mapAsync = { result ->
                val items = result.realm.copyFromRealm(result)
                items.firstOrNull() as SyncInfoRealm?
            })
    }

    companion object {
        val MAX_SIZE = 150
    }

    private class DBCompactOnLaunch : CompactOnLaunchCallback {
        override fun shouldCompact(totalBytes: Long, usedBytes: Long): Boolean {
            // 150 * 1024 * 1024 = 157,286,400 bytes, which still fits in an Int.
            val maxBytesBeforeCompact = MAX_SIZE * 1024 * 1024
            val shouldCompact = totalBytes > maxBytesBeforeCompact && usedBytes.toDouble() / totalBytes < 0.7

            // Bytes are converted to MB and rounded to two decimals, so 157,286,400 bytes logs as
            // 150.0.
            Log.d("Realm db size " + (totalBytes / 1024.0 / 1024.0 * 100).roundToInt() / 100f + " MB shouldCompact: " + shouldCompact)
            return shouldCompact
        }

        /**
         * Every instance hashes and compares equal, so configurations built with separate
         * instances still match.
         */
        override fun hashCode(): Int = DBCompactOnLaunch::class.hashCode()

        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            return other is DBCompactOnLaunch
        }
    }

    private class DBMigrationHelper(var context: Context) : RealmMigration {
        /**
         * The steps are separate ifs, not else-ifs, so a file at version 1 runs all of them in
         * order. Version 4 adds to the UserRealm schema that version 3 creates, so this order must
         * stay.
         */
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            // whenever changing Realm Schema - check version and if needed add migrations below
            if (oldVersion < 2) {
                //added recurrence rule support in events
                var schema = realm.schema[EventRealm::class.java.simpleName]
                schema?.addField("recurrenceRuleRealm", String::class.java)
                Preferences.get(context).resetSyncUpdateDate = CalendarDay(26, 9, 2022).toDateInt()
            }
            if (oldVersion < 3) {
                //renamed location field, added device, user and sync info schemas and moved the account data out of ConfigRealm
                var schema = realm.schema[EventRealm::class.java.simpleName]
                var templateSchema = realm.schema[TemplateRealm::class.java.simpleName]
                schema!!.renameField("localtionRealm", "locationRealm")
                templateSchema!!.renameField("localtionRealm", "locationRealm")
                var deviceSchema = realm.schema.create(DeviceRealm::class.java.simpleName)
                deviceSchema.addField("deviceIdRealm", String::class.java, FieldAttribute.REQUIRED)
                deviceSchema.addField("pushTokenRealm", String::class.java)
                deviceSchema.addField("localeRealm", String::class.java, FieldAttribute.REQUIRED)
                deviceSchema.addField("appVersionRealm", String::class.java, FieldAttribute.REQUIRED)
                var userSchema = realm.schema.create(UserRealm::class.java.simpleName)
                userSchema.addField("userIdRealm", String::class.java, FieldAttribute.REQUIRED)
                userSchema.addPrimaryKey("userIdRealm")
                userSchema.addField("usernameRealm", String::class.java, FieldAttribute.REQUIRED)
                userSchema.addField("firstNameRealm", String::class.java)
                userSchema.addField("lastNameRealm", String::class.java)
                userSchema.addField("countryRealm", String::class.java)
                var syncInfoSchema = realm.schema.create(SyncInfoRealm::class.java.simpleName)
                syncInfoSchema.addRealmObjectField("userRealm", userSchema)
                syncInfoSchema.addRealmObjectField("deviceRealm", deviceSchema)
                syncInfoSchema.addField("syncStatusRealm", String::class.java, FieldAttribute.REQUIRED)
                syncInfoSchema.addField("lastSyncDateRealm", String::class.java)
                schema = realm.schema["ConfigRealm"]
                // Account fields move out of each ConfigRealm object. Sync info is built only when
                // both the user id and the email are present, and the status is active only when a
                // last sync date existed.
                schema!!.transform { obj: DynamicRealmObject ->
                    val oldUserId: String? =
                        obj.get<Any?>("activeCloudAccountUserId") as? String
                    val oldUserEmail: String? =
                        obj.get<Any?>("activeCloudAccountEmail") as? String
                    val oldLastSyncDate: String? =
                        obj.get<Any?>("lastSyncedRealm") as? String
                    if (oldUserId != null && oldUserEmail != null) {
                        val deviceRealmObject = realm.createObject(DeviceRealm::class.java.simpleName)
                        deviceRealmObject.setString("deviceIdRealm", UUID.randomUUID().toString())
                        deviceRealmObject.setString("localeRealm", ViewUtil.get(context).localeTag)
                        deviceRealmObject.setString("appVersionRealm", "25150")
                        // UserRealm is keyed by userIdRealm, so the key value has to be given when
                        // the object is created.
                        val userRealmObject = realm.createObject(UserRealm::class.java.simpleName, oldUserId)
                        userRealmObject.setString("usernameRealm", oldUserEmail)
                        val syncInfoObject = realm.createObject(SyncInfoRealm::class.java.simpleName)
                        syncInfoObject.setObject("deviceRealm", deviceRealmObject)
                        syncInfoObject.setObject("userRealm", userRealmObject)
                        syncInfoObject.setString("syncStatusRealm", SyncStatus.not_active.value)
                        if (oldLastSyncDate != null) {
                            syncInfoObject.setString("lastSyncDateRealm", oldLastSyncDate)
                            syncInfoObject.setString("syncStatusRealm", SyncStatus.active.value)
                        }
                        Preferences.get(context).didParseUserMigration = true
                    }
                }
                // This must stay after the transform, which still reads the ConfigRealm objects.
                realm.delete("ConfigRealm")
            }
            if (oldVersion < 4) {
                // added has pro
                val userSchema = realm.schema[UserRealm::class.java.simpleName]
                // A primitive type makes the field non-nullable.
                userSchema?.addField("hasPro", Boolean::class.javaPrimitiveType)
            }
        }

        /**
         * Every instance hashes and compares equal, so configurations built with separate
         * instances still match.
         */
        override fun hashCode(): Int = DBMigrationHelper::class.hashCode()

        override fun equals(other: Any?): Boolean {
            if (other == null) {
                return false
            }
            return other is DBMigrationHelper
        }
    }
}
