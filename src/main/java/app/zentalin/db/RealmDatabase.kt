/*
 * Realm-backed implementation of Database for events, shift templates, template rotations,
 * reports, calendar sync bookkeeping and cloud sync state. User writes open a transaction, apply
 * the change through an update helper that also marks the object out of sync with a new local
 * modification time, and then post a change notification tagged user; cloud imports run through
 * createFromCloud in one transaction and tag theirs cloud. Observers are RealmResults with change
 * listeners, kept in the observers map under a random token until removeObserver, and most of them
 * compare string modification ids so callbacks only fire on real content changes. Uploads use
 * findForCrudRequest to gather out-of-sync objects, then updateAfterCloudCreateOrUpdate or
 * updateAfterCloudDelete to mark them in sync. Queries and writes go through the realm field, and
 * a Realm instance is confined to the thread that opened it.
 */
package app.zentalin.db

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.zentalin.Constants
import app.zentalin.cloud.SpringCloudService
import app.zentalin.cloud.SyncStatus
import app.zentalin.model.CalendarDay
import app.zentalin.rest.CloudObjectCrudRequest
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.RecurrenceUtil
import app.zentalin.util.ReportType
import app.zentalin.util.ReportUtil
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.calUtil
import io.realm.CompactOnLaunchCallback
import io.realm.DynamicRealm
import io.realm.DynamicRealmObject
import io.realm.FieldAttribute
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmMigration
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.toFlow
import java.util.Date
import java.util.UUID
import kotlin.io.use
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

private const val DATABASE_VERSION = 4L

class RealmDatabase(context: Context) : Database {

    companion object {
        /**
         * Compaction size threshold in megabytes for DBCompactOnLaunch; 20 becomes 20 * 1024 *
         * 1024 = 20,971,520 bytes.
         */
        val MAX_SIZE = 20
        /**
         * Each call builds a new RealmDatabase with its own Realm instance, which close()
         * releases.
         */
        fun get(context: Context): Database {
            return RealmDatabase(context)
        }
    }

    /**
     * Realm consults this callback when the file is first opened in the process and compacts the
     * file when it returns true.
     */
    private class DBCompactOnLaunch : CompactOnLaunchCallback {
        // Compact once the file is larger than MAX_SIZE MB and less than 70% of it is in use
        override fun shouldCompact(totalBytes: Long, usedBytes: Long): Boolean {
            val maxSize = 1024 * 1024 * MAX_SIZE

            // Example: a 31,457,280-byte (30 MB) file with 15,728,640 bytes used has a ratio of
            // 0.5, below 0.7, so it is compacted; with 26,214,400 bytes used the ratio is about
            // 0.83 and it is not. A file of at most 20 MB is never compacted, however empty.
            val shouldCompact = totalBytes > maxSize && ((usedBytes / totalBytes.toDouble()) < 0.7)
            // The size is logged in MB with two decimals: 25,000,000 bytes gives 2384.19 after the
            // multiplication, which rounds to 2384 and prints as 23.84.
            Log.d("Realm db size ${(totalBytes / 1024.0 / 1024.0 * 100).roundToInt() / 100.0f} MB shouldCompact: $shouldCompact")

            return shouldCompact
        }

        /**
         * All instances share one hash and equal each other, so RealmConfigurations built by
         * separate RealmDatabase instances compare equal; Realm checks configuration equality when
         * a file that is still open is opened again, and a fresh callback object would otherwise
         * make the configurations differ.
         */
        override fun hashCode(): Int {
            return DBCompactOnLaunch::class.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (other == null) return false

            return other is DBCompactOnLaunch
        }
    }

    /**
     * Sent with every change notification posted here; startBatchProcessing sets it, and
     * stopBatchProcessing clears it and then posts one summary notification if anything changed.
     */
    var isBatchProcessing: Boolean = false
    /**
     * Needed after construction for Preferences, RecurrenceUtil, ReportUtil, calendar helpers and
     * broadcasts.
     */
    var context: Context = context
    /**
     * The single Realm used for every query and write in this class; the secondary constructor
     * replaces it, and close() closes whichever instance it holds.
     */
    var realm: Realm
    /**
     * Maps each observer's random token to its RealmResults. The map keeps the results referenced,
     * so their change listeners stay registered until removeObserver takes them out.
     */
    private var observers: HashMap<String, RealmResults<*>>


    init {
        // Realm.init must run before getInstance can open the file.
        Realm.init(context)
        // The migration runs when the stored schema is older than version 4, and
        // allowWritesOnUiThread lets the synchronous executeTransaction calls below run on the
        // main thread instead of being refused.
        realm = Realm.getInstance(
            RealmConfiguration.Builder()
                .name("Zentalin")
                .migration(DBMigrationHelper(context))
                .schemaVersion(4)
                .compactOnLaunch(DBCompactOnLaunch())
                .allowWritesOnUiThread(true)
                .build()
        )
        // Realm instances on threads without a looper do not update themselves, so off the main
        // thread the instance is refreshed to the newest version before use.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            realm.refresh()
        }

        this.observers = HashMap()
    }

    /**
     * The primary constructor has already opened a Realm when this body runs, so that instance is
     * closed before the supplied one takes its place; close() will then close the supplied realm.
     */
    constructor(context: Context, realm: Realm) : this(context) {
        this.context = context
        this.realm.close()
        this.realm = realm
    }

    /**
     * Event sort keys when sortEventsByTemplate is set: date, type, template sort order, all-day,
     * start time, template uuid, then cloud modification time. Entries pair by position with
     * eventSortTemplateOrder, so both arrays must keep seven aligned entries.
     */
    private fun eventSortFieldTemplate(): Array<String> {
        return arrayOf(
            "dateRealm",
            "typeRealm",
            "templateRealm.sortOrderRealm",
            "allDayRealm",
            "startTimeRealm",
            "templateRealm.uuidRealm",
            "cloudLastModifiedRealm"
        )
    }

    /**
     * Event sort keys by time: as in template mode, except all-day and start time come before the
     * template sort order. Example: two shifts on one day whose templates have sort orders 2 and
     * 1, the first starting earlier: here the earlier one leads, in template mode the one with
     * sort order 1 does.
     */
    private fun eventSortFieldTime(): Array<String> {
        return arrayOf(
            "dateRealm",
            "typeRealm",
            "allDayRealm",
            "startTimeRealm",
            "templateRealm.sortOrderRealm",
            "templateRealm.uuidRealm",
            "cloudLastModifiedRealm"
        )
    }

    /**
     * Directions by position for eventSortFieldTemplate. All-day sorts DESCENDING, so all-day
     * entries (true) come before timed ones with the same date, type and template order; template
     * uuid is also descending.
     */
    private fun eventSortTemplateOrder(): Array<Sort> {
        return arrayOf(
            Sort.ASCENDING,
            Sort.ASCENDING,
            Sort.ASCENDING,
            Sort.DESCENDING,
            Sort.ASCENDING,
            Sort.DESCENDING,
            Sort.ASCENDING
        )
    }

    /**
     * Directions by position for eventSortFieldTime; all-day is the third key here and again
     * DESCENDING, putting all-day entries before timed ones of the same date and type.
     */
    private fun eventSortTimeOrder(): Array<Sort> {
        return arrayOf(
            Sort.ASCENDING,
            Sort.ASCENDING,
            Sort.DESCENDING,
            Sort.ASCENDING,
            Sort.ASCENDING,
            Sort.DESCENDING,
            Sort.ASCENDING
        )
    }

    private fun templateRotationSortField(): Array<String> {
        return arrayOf(
            "sortOrderRealm"
        )
    }

    private fun templateRotationSortOrder(): Array<Sort> {
        return arrayOf(Sort.ASCENDING)
    }

    /**
     * Archived false sorts before true, so active templates come first, each group ordered by
     * sortOrder and then by creation date.
     */
    private fun templateSortField(): Array<String> {
        return arrayOf(
            "archivedRealm",
            "sortOrderRealm",
            "createdRealm"
        )
    }

    private fun templateSortOrder(): Array<Sort> {
        return arrayOf(Sort.ASCENDING, Sort.ASCENDING, Sort.ASCENDING)
    }

    /**
     * Returns up to limit events whose alert lies ahead. Stored events with a future
     * alertDateRealm are read in alert order, and recurring series with an alert that began on or
     * before today are expanded over the next four months. When at least one occurrence exists,
     * the combined list is filtered again on alertDateForAlert after now, sorted by it and cut to
     * limit; otherwise the result is just the first limit stored events.
     */
    fun findAlertEvents(limit: Int): List<Event> {
        // An alert of -1.0 means the event has no alert
        val query = realm.where(EventRealm::class.java)
        query.greaterThan("alertDateRealm", Date())
        query.and()
        query.notEqualTo("alertRealm", -1.0)

        // alertDateRealm is prepended as the first key, so the usual event order only breaks ties
        // between equal alert dates; both arrays grow to eight aligned entries.
        val sortField =
            (arrayOf<String>("alertDateRealm") + eventSortField()).toMutableList()
        val sortOrder =
            (arrayOf<Sort>(Sort.ASCENDING) + eventSortOrder()).toMutableList()
        val events = query.sort(sortField.toTypedArray(), sortOrder.toTypedArray()).findAll()

        var hasRecurrentEvents = false
        var recurrentEvents: MutableList<Event> = mutableListOf()
        // Expansion window for series: from today to the same day four months later.
        val from = CalendarDay.fromDate(Date())
        val to = from.calendarDayByAddingMonth(4)
        val queryRecurrent = realm.where(EventRealm::class.java)
        queryRecurrent.notEqualTo("alertRealm", -1.0)
        queryRecurrent.and()
        queryRecurrent.isNotNull("recurrenceRuleRealm")
        queryRecurrent.and()
        // Series qualify whatever their stored alert date, as long as they start on or before
        // today and have an alert; their occurrences are checked afterwards.
        queryRecurrent.lessThanOrEqualTo("dateRealm", from.toDateInt())
        val recurrentEventRealm =
            queryRecurrent.sort(sortField.toTypedArray(), sortOrder.toTypedArray()).findAll()

        // RecurrenceUtil needs the EventRealm; every occurrence between from and to is kept,
        // including ones whose alert already passed, which the filter below removes.
        for (ev in recurrentEventRealm) {
            val newRecurrentEvents =
                RecurrenceUtil.get(context).eventsBetween(from, to, ev as EventRealm)
            for (newRecurrentEvent in newRecurrentEvents) {
                hasRecurrentEvents = true
                recurrentEvents.add(newRecurrentEvent)
            }
        }

        // Stored events are appended after the occurrences, and only the first limit of them.
        var index = 0
        for (event in events) {
            if (index >= limit) {
                break
            }

            recurrentEvents.add(event as EventRealm)
            index++
        }

        if (hasRecurrentEvents) {
            val currentDate = Date()
            // Filtering uses alertDateForAlert on each item, so stored events and occurrences are
            // judged by the same computed date rather than by the stored column.
            recurrentEvents = recurrentEvents.filter {
                val alertDate = alertDateForAlert(it)
                alertDate != null && alertDate.after(currentDate)
            }.toMutableList()
            // After the filter every alert date is non-null, so sortBy sees no nulls.
            if (recurrentEvents.size > 1) {
                recurrentEvents.sortBy { alertDateForAlert(it) }
            }
            // Example: limit 3 with 2 occurrences and 3 stored events gives 5 candidates; after
            // the filter and sort, the 3 earliest alerts remain.
            recurrentEvents = recurrentEvents.take(limit).toMutableList()
        }

        return recurrentEvents
    }

    /**
     * Returns the live managed objects of type whose uuidRealm is one of uuids; callers use it to
     * fetch many rows in one query and then index them by uuid.
     */
    fun <T : RealmModel> findByUuids(uuids: List<String>, type: Class<T>): List<T> {
        return realm.where(type).`in`("uuidRealm", uuids.toTypedArray()).findAll()
    }

    override fun findSyncMappingsByUuid(uuids: List<String>): List<CalenderSyncMapping> {
        return realm.where(CalenderSyncMappingRealm::class.java)
            .`in`("calendarEntryUuidRealm", uuids.toTypedArray())
            .findAll()
    }

    override fun findTemplatesByUuid(uuids: List<String>): List<Template> {
        return realm.where(TemplateRealm::class.java)
            .oneOf("uuidRealm", uuids.toTypedArray())
            .sort(templateSortField(), templateSortOrder())
            .findAll()
    }

    /**
     * Posts one notification with source: always the given templates and, when some titles
     * changed, also every non-deleted event that uses one of those templates and is dated from the
     * first of this month on. It only reads events, so it can run inside the caller's transaction,
     * as updateRealmTemplates and the cloud import do.
     */
    fun templatesChanged(
        templateIds: List<String>,
        templateTitleChangesIds: List<String>,
        source: DatabaseChangeSource
    ) {
        val dataItems: MutableMap<DatabaseObjectType, List<String>> = HashMap()
        val objectTypes: MutableList<DatabaseObjectType> = mutableListOf()

        val templateCalender = CalendarDay.fromDate(Date())
        // First day of the current month, e.g. the 17th gives day 1 of the same month and year;
        // earlier events are not reported.
        val monthStartCalendar = CalendarDay(1, templateCalender.month, templateCalender.year)

        objectTypes.add(DatabaseObjectType.template)
        dataItems[DatabaseObjectType.template] = templateIds

        if (templateTitleChangesIds.isNotEmpty()) {
            val eventsToUpdate = mutableListOf<String>()
            for (event in realm.where(EventRealm::class.java)
                .oneOf(
                    "templateRealm.uuidRealm",
                    templateTitleChangesIds.toTypedArray()
                )
                .and()
                .equalTo("deletedRealm", false)
                .and()
                .greaterThanOrEqualTo("dateRealm", monthStartCalendar.toDateInt())
                .findAll()
            ) {
                eventsToUpdate.add(event.uuid())
            }
            objectTypes.add(DatabaseObjectType.event)
            dataItems[DatabaseObjectType.event] = eventsToUpdate
        }


        DatabaseChangeNotification.postDataChangedNotification(
            objectTypes,
            source,
            dataItems,
            isBatchProcessing,
            context
        )
    }

    /**
     * Runs queryBlock on a query of realmClass, starts it with findAllAsync and turns the results
     * into a Flow. The Realm part is pinned to Dispatchers.Main, since live results must be
     * observed on the thread of their Realm, so this expects a RealmDatabase made on the main
     * thread; mapAsync runs on Dispatchers.Default, and every results update emits one mapped
     * value.
     */
    fun <T : RealmModel, R : Any> getRealmFlow(
        realmClass: Class<T>,
        queryBlock: RealmQuery<T>.() -> RealmQuery<T>,
        mapAsync: (RealmResults<*>) -> R
    ): Flow<R> {
        this.realm.let {
            val query = realm.where(realmClass).queryBlock()
            val results = query.findAllAsync()
            return results.toFlow()
                .flowOn(Dispatchers.Main)
                .map { mapAsync(it) }
                .flowOn(Dispatchers.Default)
        }
    }

    /**
     * Fills a fresh unmanaged TemplateRealm from transientTemplate, gives it a sortOrder one above
     * the highest stored one, deleted and archived templates included, stamps createdRealm and
     * copies it in, all in one transaction. Example: highest sortOrder 4 gives 5; no templates
     * gives 1.
     */
    override fun createTemplate(transientTemplate: Template) {
        val newTemplate = arrayListOf<Template>(TemplateRealm())
        this.realm.executeTransaction {
            updateRealmTemplates(newTemplate, realm) { template ->
                updateTemplateInternal(template, transientTemplate)

                val templates = realm.where(TemplateRealm::class.java)
                    .sort("sortOrderRealm", Sort.DESCENDING)
                    .findAll()
                val sortOrder = if (templates.isNotEmpty()) {
                    templates[0]!!.sortOrder()
                } else {
                    0
                }
                template.createdRealm = Date()
                template.sortOrderRealm = sortOrder + 1

                realm.copyToRealm(template)
            }
        }
    }

    private fun updateRealmTemplate(
        template: Template,
        realm: Realm,
        update: ((TemplateRealm) -> Unit)
    ) {
        updateRealmTemplates(listOf(template), realm, update)
    }

    /**
     * Must run inside the caller's write transaction, unlike updateRealmTemplateRotations, which
     * opens its own. Per template it saves the old title, applies update, notes a title change,
     * strips location and breaks from deleted templates and marks the template locally modified;
     * afterwards one templatesChanged call reports all uuids with user as source.
     */
    private fun updateRealmTemplates(
        templates: List<Template>,
        realm: Realm,
        update: ((TemplateRealm) -> Unit)
    ) {
        val changedTemplateNames: MutableList<String> = arrayListOf()
        val templateUUIDs: MutableList<String> = arrayListOf()

        for (template in templates) {
            val templateRealm = template as TemplateRealm
            var oldTemplateName: String? = null
            // The old title is read only from managed templates that have one, so a new unmanaged
            // template never counts as renamed.
            if (template.isManaged && template.titleRealm != null) {
                oldTemplateName = template.title()
            }

            update(template)

            if (oldTemplateName != null && oldTemplateName != template.title()) {
                changedTemplateNames.add(template.uuid())
            }
            templateUUIDs.add(template.uuid())

            // The template row itself stays, flagged deleted; only its location and breaks are
            // removed.
            if (template.deleted()) {
                if (template.locationRealm != null) {
                    template.locationRealm!!.deleteFromRealm()
                }
                template.breaksRealm.deleteAllFromRealm()
            }
            updateOnLocalModification(templateRealm)
        }

        templatesChanged(templateUUIDs, changedTemplateNames, DatabaseChangeSource.user)
    }

    private fun updateRealmTemplateRotation(
        rotation: TemplateRotation,
        realm: Realm,
        update: ((TemplateRotationRealm) -> Unit)
    ) {
        updateRealmTemplateRotations(listOf(rotation), realm, update)
    }

    /**
     * Opens its own transaction around every update, so it must not be called from inside one,
     * since Realm transactions cannot nest. The notification for all rotation uuids is posted
     * after the commit.
     */
    private fun updateRealmTemplateRotations(
        rotations: List<TemplateRotation>,
        realm: Realm,
        update: ((TemplateRotationRealm) -> Unit)
    ) {
        val changedRotationUUIDs: MutableList<String> = arrayListOf()
        realm.executeTransaction {
            for (rotation in rotations) {
                val rotationRealm = rotation as TemplateRotationRealm

                update(rotationRealm)

                // Day rows of a deleted rotation are removed while the rotation row stays as a
                // deleted record.
                if (rotation.deleted()) {
                    if (rotationRealm.templateDaysRealm != null) {
                        rotationRealm.templateDaysRealm.deleteAllFromRealm()
                    }
                }
                updateOnLocalModification(rotationRealm)

                changedRotationUUIDs.add(rotationRealm.uuid())
            }
        }
        notifyUserChangedRotation(changedRotationUUIDs)
    }

    /**
     * Applies update and then marks the event locally modified, so findForCrudRequest picks it up
     * on the next sync. Callers open the transaction and post notifyUserChangedEvents after it;
     * entry must be an EventRealm or the cast throws.
     */
    private fun updateRealmEntry(
        entry: Event,
        realm: Realm,
        update: ((EventRealm) -> Unit)
    ) {
        val entryRealm = entry as EventRealm

        update(entryRealm)
        updateOnLocalModification(entryRealm)
    }

    /**
     * Posts an event change with user as source and the current batch flag; the report and
     * rotation variants below differ only in object type.
     */
    private fun notifyUserChangedEvents(eventUUIDs: List<String>) {
        DatabaseChangeNotification.postDataChangedNotification(
            DatabaseObjectType.event,
            DatabaseChangeSource.user,
            eventUUIDs,
            isBatchProcessing,
            context
        )
    }

    private fun notifyUserChangedReports(reportUUIDs: List<String>) {
        DatabaseChangeNotification.postDataChangedNotification(
            DatabaseObjectType.report,
            DatabaseChangeSource.user,
            reportUUIDs,
            isBatchProcessing,
            context
        )
    }

    private fun notifyUserChangedRotation(rotationUUIDs: List<String>) {
        DatabaseChangeNotification.postDataChangedNotification(
            DatabaseObjectType.rotation,
            DatabaseChangeSource.user,
            rotationUUIDs,
            isBatchProcessing,
            context
        )
    }

    // Marks the object as changed locally so it gets synced again
    private fun updateOnLocalModification(cloudObject: CloudObjectRealm) {
        // Clearing the in-sync flag puts the object into the next findForCrudRequest scan; the new
        // localLastModified is the value updateAfterCloudCreateOrUpdate later compares with the
        // one that request recorded.
        cloudObject.updateCloudInSyncRealm(false)
        cloudObject.updateLocalLastModifiedRealm(TimeInterval(Date()).value)
    }

    /**
     * Copies identity and cloud bookkeeping: the uuid only when it differs, then cloud id, deleted
     * flag and cloud modification time. The in-sync flag is left alone; the cloud import paths set
     * it themselves afterwards.
     */
    private fun updateCloudObject(realmObject: CloudObjectRealm, cloudObject: CloudObject) {
        if (realmObject.uuid() != cloudObject.uuid()) {
            realmObject.updateUuidRealm(cloudObject.uuid())
        }
        realmObject.updateCloudIdRealm(cloudObject.cloudId())
        realmObject.updateDeletedRealm(cloudObject.deleted())
        realmObject.updateCloudLastModifiedRealm(cloudObject.cloudLastModified())
    }

    /**
     * Copies all template values onto templateRealm, then syncs breaks and location through the
     * helpers shared with events. Since updateCloudObject runs first, the transient template's
     * uuid, cloud id and deleted flag also replace the stored ones.
     */
    private fun updateTemplateInternal(templateRealm: TemplateRealm, template: Template) {
        updateCloudObject(templateRealm, template)
        templateRealm.abbreviationRealm = template.abbreviation()
        templateRealm.titleRealm = template.title()
        templateRealm.colorRealm = template.color()
        templateRealm.allDayRealm = template.allDay()
        templateRealm.archivedRealm = template.archived()
        templateRealm.sortOrderRealm = template.sortOrder()
        templateRealm.startTimeRealm = template.startTime()
        templateRealm.endTimeRealm = template.endTime()
        // -1.0 stands for "no alert"
        templateRealm.alertRealm = template.alert() ?: -1.0
        updateBreaks(templateRealm, template.breaks())
        updateLocation(templateRealm, template.location())
    }



    /**
     * Four cases: a new location with none stored is copied in and attached; both present updates
     * the stored LocationRealm in place; a stored one with no new location is deleted, and Realm
     * then clears the link; neither present does nothing.
     */
    private fun updateLocation(baseObject: BaseLocationBreakRealm, location: Location?) {
        if (location != null && baseObject.location() == null) {
            baseObject.updateLocation(realm.copyToRealm(createLocationRealm(location)))
        } else if (location != null && baseObject.location() != null) {
            updateLocationRealm(baseObject.location() as LocationRealm, location)
        } else if (baseObject.location() != null) {
            (baseObject.location() as LocationRealm).deleteFromRealm()
        }
    }

    /**
     * Reconciles the stored breaks of baseObject with transientBreaks by uuid and needs an open
     * transaction. Example: stored A and B with transient B and C gives B updated, C created with
     * its transient uuid, the list rebuilt as B, C in transient order, and A deleted last.
     */
    private fun updateBreaks(baseObject: BaseLocationBreakRealm, transientBreaks: List<Break>) {
        val realmBreaksToRemove = ArrayList<BreakRealm>()
        val updatedBreakUuids = ArrayList<String>()
        val realmBreaksByUuid = HashMap<String, BreakRealm>()

        // collect items not used anymore, update others
        baseObject.breaks().forEach { realmBreak ->
            realmBreak as BreakRealm
            val transientBreak = breakInTransientArray(realmBreak, transientBreaks)
            if (transientBreak == null) {
                realmBreaksToRemove.add(realmBreak)
            } else {
                realmBreak.startTimeRealm = transientBreak.startTime()
                realmBreak.durationRealm = transientBreak.duration()
                realmBreak.workTimeRealm = transientBreak.isWorkTime()
                updatedBreakUuids.add(realmBreak.uuid())
                realmBreaksByUuid[realmBreak.uuid()] = realmBreak
            }
        }

        // add new items
        transientBreaks.forEach { transientBreak ->
            val uuid = transientBreak.uuid()
            if (!updatedBreakUuids.contains(uuid)) {
                val realmBreak = BreakRealm()
                realmBreak.uuidRealm = uuid
                realmBreak.startTimeRealm = transientBreak.startTime()
                realmBreak.durationRealm = transientBreak.duration()
                realmBreak.workTimeRealm = transientBreak.isWorkTime()
                realmBreaksByUuid[realmBreak.uuid()] = realm.copyToRealm(realmBreak)
            }
        }

        // set to list
        baseObject.clearBreaks()
        // The `!!` holds because each transient uuid was entered into realmBreaksByUuid by either
        // the update loop or the add loop above.
        transientBreaks.forEach { transientBreak ->
            baseObject.addBreak(realmBreaksByUuid[transientBreak.uuid()]!!)
        }

        // remove items after updating the list
        realmBreaksToRemove.forEach { realmBreak ->
            realmBreak.deleteFromRealm()
        }
    }

    /**
     * Returns the first transient break with the same uuid, or null; the return inside forEach
     * leaves the whole function because forEach is inline.
     */
    private fun breakInTransientArray(
        realmBreak: BreakRealm,
        transientBreaks: List<Break>
    ): Break? {
        transientBreaks.forEach { transientBreak ->
            if (transientBreak.uuid() == realmBreak.uuid()) {
                return transientBreak
            }
        }
        return null
    }

    /**
     * When a series is moved to another start day, its rule is parsed for the old start day,
     * setLastDayOfMonth(false) and setMoveWeekend(0) are applied, and the result is stored again;
     * if the day stays or there is no rule, the rule is untouched. Start and end times and days
     * are then set, and the alert date is recomputed last.
     */
    override fun updateStartEnd(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay
    ) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) { entry ->
                if (entry.recurrenceRuleRealm != null && entry.startDay()
                        .toDateInt() != startDay.toDateInt()
                ) {
                    val recurrenceRule =
                        RecurrenceUtil.get(context).parseForDay(
                            entry.recurrenceRuleRealm,
                            entry.startDay()
                        )
                    recurrenceRule?.setLastDayOfMonth(false)
                    recurrenceRule?.setMoveWeekend(0)
                    entry.recurrenceRuleRealm = RecurrenceUtil.get(context).stringFrom(recurrenceRule)
                }
                entry.startTimeRealm = startTime
                entry.endTimeRealm = endTime
                entry.setDateRealm(startDay.toDateInt())
                entry.setEndDateRealm(endDay.toDateInt())
                entry.setAlertDateRealm(entry.alertDateForAlert())
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    override fun updateNote(event: Event, note: String?) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) { entry ->
                entry.setNoteRealm(note)
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    override fun updateAllDay(event: Event, value: Boolean) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) { entry ->
                entry.setAllDayRealm(value)
                entry.setAlertDateRealm(entry.alertDateForAlert())
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    override fun updateTitle(entry: Event, title: String) {
        realm.executeTransaction {
            updateRealmEntry(entry, realm) {
                it.setTitleRealm(title)
            }
        }
        notifyUserChangedEvents(listOf(entry.uuid()))
    }

    /**
     * Creates a managed entry of type event with the given title, times and days, marks it locally
     * modified and returns it looked up again by uuid. Alert, all-day, note and location keep
     * EventRealm's defaults.
     */
    override fun createEvent(
        title: String,
        startTime: TimeInterval,
        endTime: TimeInterval,
        startDay: CalendarDay,
        endDay: CalendarDay
    ): Event {
        var entry: EventRealm? = null
        realm.executeTransaction {
            entry = realm.copyToRealm(EventRealm())
            entry!!.setDateRealm(startDay.toDateInt())
            entry!!.setTypeRealm(EventType.event.value)
            entry!!.setTitleRealm(title)
            entry!!.setStartTimeRealm(startTime.value)
            entry!!.setEndTimeRealm(endTime.value)
            entry!!.setEndDateRealm(endDay.toDateInt())
            updateOnLocalModification(entry!!)
        }
        notifyUserChangedEvents(listOf(entry!!.uuid()))
        return findEventByUuid(entry!!.uuid())!!
    }

    /**
     * A RecurringEvent stands for one occurrence: the stored series is loaded by uuid and passed
     * to deleteRecurrenceInstance with that occurrence's day. Anything else goes through
     * deleteEvents. The result is always true; a missing stored series throws at the `!!`.
     */
    override fun deleteEvent(event: Event): Boolean {
        if (event is RecurringEvent) {
            val recurringEvent = findEventByUuid(event.uuid())!!
            deleteRecurrenceInstance(recurringEvent, event.startDay())
        } else {
            deleteEvents(arrayListOf(event))
        }
        return true
    }

    override fun changeCalendar(event: Event, calendarId: String): Event {
        var result = event
        var notify = false
        realm.executeTransaction {
            // Only a move into the Zentalin calendar writes anything. For any other id the input
            // event is returned unchanged and no one is notified.
            if (calendarId == Constants.ZENTALIN_CALENDAR_ID) {
                // A new EventRealm is created and filled from the input rather than converting it,
                // so the input event itself is never written.
                val realmEvent = realm.copyToRealm(EventRealm())
                realmEvent.setDateRealm(event.startDay().toDateInt())
                realmEvent.setTypeRealm(EventType.event.value)
                realmEvent.setTitleRealm(event.title())
                realmEvent.setStartTimeRealm(event.startTime())
                realmEvent.setEndTimeRealm(event.endTime())
                realmEvent.setEndDateRealm(event.endDay().toDateInt())
                realmEvent.setAllDayRealm(event.allDay())
                if (event.alert() == null) {
                    realmEvent.setAlertRealm(-1.0)
                    realmEvent.setAlertDateRealm(null)
                } else {
                    realmEvent.setAlertRealm(event.alert()!!)
                    realmEvent.setAlertDateRealm(event.alertDateForAlert())
                }
                realmEvent.setNoteRealm(event.note())
                realmEvent.setRecurrenceRuleRealm(
                    RecurrenceUtil.get(context).removeSpecialRules(event.recurrenceRule(), event.startDay())
                )
                if (event.location() != null) {
                    // copyToRealmOrUpdate stores the fresh LocationRealm built from the event's
                    // location and links it.
                    realmEvent.setLocationRealm(realm.copyToRealmOrUpdate(createLocationRealm(event.location()!!)))
                }

                updateOnLocalModification(realmEvent)
                result = realmEvent
                notify = true
            }
        }
        // The notification is posted only after the transaction has committed.
        if (notify) {
            notifyUserChangedEvents(arrayListOf(result.uuid()))
        }
        return result
    }

    /**
     * Watches one non-deleted event by uuid. With runNow, onChange runs once right away. Later,
     * when no row matches, onChange(null) is called on every change set; a single match calls
     * onChange only when its modification id differs from the last one seen, so listener calls
     * without a content change are dropped. More than one match throws.
     */
    override fun registerEntryObserver(
        uuid: String,
        sourceDay: CalendarDay?,
        runNow: Boolean,
        onChange: (Event?) -> Unit
    ): DatabaseObserverEntry {
        var results = realm.where(EventRealm::class.java).equalTo("uuidRealm", uuid)
            .and().equalTo("deletedRealm", false).findAll()

        // Captured by the listener and replaced whenever it notifies.
        var oldModificationId = createModificationId(results)
        if (runNow) {
            when (results.size) {
                0 -> onChange(null)
                1 -> onChange(results[0])
                else -> throw RuntimeException("found ${results.size} CalendarEntrys for uuid $uuid ")
            }
        }

        val observer = DatabaseObserverEntry()
        observer.entryId = uuid
        results.addChangeListener { results, changeSet ->
            if (changeSet != null) {
                when (results.size) {
                    0 -> onChange(null)
                    1 -> {
                        val newModificationId = createModificationId(results)
                        if (oldModificationId != newModificationId) {
                            oldModificationId = newModificationId
                            onChange(results[0])
                        }
                    }
                    else -> throw RuntimeException("found ${results.size} CalendarEntrys for uuid $uuid ")
                }
            }
        }
        // The random token is what removeObserver looks up; storing results in observers also
        // keeps them referenced so the listener keeps firing.
        observer.notificationToken = UUID.randomUUID().toString()
        observers[observer.notificationToken!!] = results

        return observer
    }

    /**
     * Every registration stores its own RealmResults, so removing all listeners from it affects
     * that observer only; an unknown token just logs an error.
     */
    override fun removeObserver(observer: DatabaseObserver) {
        val results = observers[observer.notificationToken]
        results?.removeAllChangeListeners()

        if (!observers.containsKey(observer.notificationToken)) {
            Log.e("removeObserver realm not possible - not found $observer")
        } else {
            observers.remove(observer.notificationToken)
        }
    }

    /**
     * Calls onChange at once with the day's events, then again whenever the modification id of the
     * stored results changes. The query always covers shifts dated on day; unless
     * calendarSkipZentalin is set it adds non-recurring events spanning day and series starting on
     * or before it, which extendEventsWithRecurring expands into occurrences. The preference is
     * read once here for the query but on every callback for the expansion.
     */
    override fun registerDayObserver(
        day: CalendarDay,
        onChange: (List<Event>) -> Unit
    ): DatabaseObserverDay {
        val dateInt = day.toDateInt()

        var query = realm.where(EventRealm::class.java).beginGroup()
            .equalTo("dateRealm", dateInt).and()
            .equalTo("deletedRealm", false).and()
            .equalTo("typeRealm", EventType.shift.value)
            .endGroup()

        if (!Preferences.get(context).calendarSkipZentalin) {
            query = query.or().beginGroup()  // non-recurring events
                .equalTo("typeRealm", EventType.event.value).and()
                .lessThanOrEqualTo("dateRealm", dateInt).and()
                .greaterThanOrEqualTo("endDateRealm", dateInt).and()
                .isNull("recurrenceRuleRealm").and()
                .equalTo("deletedRealm", false)
                .endGroup().or().beginGroup() // recurring events
                .equalTo("typeRealm", EventType.event.value).and()
                .lessThanOrEqualTo("dateRealm", dateInt).and()
                .isNotNull("recurrenceRuleRealm").and()
                .equalTo("deletedRealm", false)
                .endGroup()
        }

        val results = query.sort(eventSortField(), eventSortOrder()).findAll()

        onChange(extendEventsWithRecurring(day, results))

        // The id is built from the stored rows, not from the expanded occurrences.
        var oldModificationId = createModificationId(results)

        val result = DatabaseObserverDay()
        result.dateInt = dateInt
        results.addChangeListener { theResults, changeSet ->
            val newModificationId = createModificationId(theResults)

            if (oldModificationId != newModificationId) {
                oldModificationId = newModificationId
                onChange(extendEventsWithRecurring(day, theResults))
            }
        }
        result.notificationToken = UUID.randomUUID().toString()
        observers[result.notificationToken!!] = results

        return result
    }



    /**
     * Merges cloud events and must run inside a write transaction, which createFromCloud opens.
     * Stored events and referenced templates are fetched in one query each and then looked up by
     * uuid. Deletions remove the event with its breaks and location, but are ignored during the
     * initial sync. Other entries create or overwrite the stored event and mark it in sync. At the
     * end one cloud-sourced notification lists deleted shifts and new or changed entries dated
     * from the first of this month on.
     */
    fun createUpdateOrDeleteEventsFromCloud(events: List<Event>, isInitialSync: Boolean) {
        val today = CalendarDay.fromDate(Date())
        val cal = CalendarDay(1, today.month, today.year)
        val updateCalendarIds: MutableList<String?> = ArrayList()
        val cloudIds: MutableList<String> = ArrayList(events.size)
        for (cloudEntry in events) {
            cloudIds.add(cloudEntry.uuid())
        }
        val existingEventsMap = findByUuids(cloudIds, EventRealm::class.java).associateBy { it.uuid() }
        val shiftEntries: MutableList<Event> = ArrayList()
        for (e in events) {
            if (!e.deleted() && e.eventType() == EventType.shift) {
                shiftEntries.add(e)
            }
        }
        // Only non-deleted shifts reference templates that need looking up; the set removes
        // duplicate ids before the query.
        val templateIds: Collection<String> = shiftEntries.map { it.templateId() }.toSet()

        val existingTemplatesMap = findByUuids(templateIds.toList(), TemplateRealm::class.java).associateBy { it.uuid() }
        for (cloudEntry in events) {
            val isDeletion = cloudEntry.deleted()
            var eventRealm = existingEventsMap[cloudEntry.uuid()]
            if (isDeletion) {
                if (!isInitialSync) {
                    if (eventRealm != null) {
                        // The uuid is saved before deleteFromRealm, because a deleted Realm object
                        // can no longer be read.
                        if (eventRealm.typeRealm == EventType.shift.value && eventRealm.date() >= cal.toDateInt()) {
                            updateCalendarIds.add(eventRealm.uuid())
                        }
                        eventRealm.breaksRealm.deleteAllFromRealm()
                        if (eventRealm.locationRealm != null) {
                            eventRealm.locationRealm!!.deleteFromRealm()
                        }

                        eventRealm.deleteFromRealm()
                    } else {
                        Log.d("WARNING: Can't find Event with cloud id " + cloudEntry.uuid() + " for deletion - skipping")
                    }
                }

                // Deletions never reach the update code below, whether or not a row was removed.
                continue
            }

            var originalEvent: EventDummy? = null
            var createEventRealm = false
            if (eventRealm == null) {
                createEventRealm = true
                // A new entry is filled while still unmanaged and copied into the realm only after
                // all fields, breaks and location are set.
                eventRealm = EventRealm()
                eventRealm.uuidRealm = cloudEntry.uuid()
            } else {
                // Create dummy copy for comparison
                originalEvent = EventDummy(eventRealm, eventRealm.template())
            }

            eventRealm.cloudInSyncRealm = true
            eventRealm.cloudIdRealm = cloudEntry.cloudId()
            eventRealm.cloudLastModifiedRealm = cloudEntry.cloudLastModified()
            eventRealm.deletedRealm = cloudEntry.deleted()
            eventRealm.startTimeRealm = cloudEntry.startTime()
            eventRealm.endTimeRealm = cloudEntry.endTime()
            eventRealm.dateRealm = cloudEntry.date()
            eventRealm.noteRealm = cloudEntry.note()
            eventRealm.allDayRealm = cloudEntry.allDay()
            eventRealm.typeRealm = cloudEntry.eventType().value
            eventRealm.recurrenceRuleRealm = cloudEntry.recurrenceRule()
            // Only plain events carry their own end day and title; shifts get them from the
            // template, which is linked only when it was found, so a missing template leaves the
            // current link in place, or none for a new entry.
            if (cloudEntry.eventType() == EventType.event) {
                eventRealm.endDateRealm = cloudEntry.endDay().toDateInt()
                eventRealm.titleRealm = cloudEntry.title()
            } else {
                val cloudTemplate = existingTemplatesMap[cloudEntry.templateId()]
                if (cloudTemplate != null) {
                    eventRealm.templateRealm = cloudTemplate
                }
            }

            // Update alert
            val alert = cloudEntry.alert()
            // No alert is stored as -1.0 with no alert date; otherwise the date is recomputed from
            // the event just updated.
            if (alert == null) {
                eventRealm.alertRealm = -1.0
                eventRealm.alertDateRealm = null
            } else {
                eventRealm.alertRealm = alert
                eventRealm.alertDateRealm = eventRealm.alertDateForAlert()
            }

            updateBreaks(eventRealm, cloudEntry.breaks())
            updateLocation(eventRealm, cloudEntry.location())
            if (createEventRealm) {
                // copyToRealm returns the managed copy, which the comparison and the uuid list
                // below then use.
                eventRealm = realm.copyToRealm(eventRealm)
            }

            // Remember events from this month on that are new or were changed by someone else
            if ((originalEvent == null || !originalEvent.eventEquals(eventRealm)) && eventRealm.date() >= cal.toDateInt()) {
                updateCalendarIds.add(eventRealm.uuid())
            }
        }
        // updateCalendarIds is typed nullable, so nulls are dropped before posting; nothing is
        // posted when the list is empty.
        val changedEventIds = updateCalendarIds.filterNotNull()
        if (changedEventIds.isNotEmpty()) {
            DatabaseChangeNotification.postDataChangedNotification(
                DatabaseObjectType.event,
                DatabaseChangeSource.cloud,
                changedEventIds,
                isBatchProcessing,
                context
            )
        }
    }

    private fun registerDayObserverChange(database: RealmDatabase, previousModificationId: Ref.ObjectRef<String?>, onChange: Function1<List<Event>, Unit>, calendarDay: CalendarDay, results: RealmResults<EventRealm>, realmResults: RealmResults<EventRealm>, changeSet: OrderedCollectionChangeSet?) {
        if (changeSet != null) {
            val id = database.createModificationId(realmResults)
            if (previousModificationId.element != id) {
                previousModificationId.element = id
                onChange.invoke(database.extendEventsWithRecurring(calendarDay, results))
            }
        }
    }

    /**
     * Expands stored series into the occurrences eventsFor returns for day and keeps other entries
     * as they are. The loop variable named realm is an Event and shadows the realm field.
     */
    fun extendEventsWithRecurring(day: CalendarDay, results: List<Event>): List<Event> {
        val combinedResults: MutableList<Event> = ArrayList()
        // Recurring events are expanded into their instances only when calendarSkipZentalin is
        // off. Otherwise they are returned as stored.
        if (!Preferences.get(context).calendarSkipZentalin) {
            for (realm in results) {
                if (realm.recurrenceRule() == null) {
                    combinedResults.add(realm)
                } else {
                    combinedResults.addAll(RecurrenceUtil.Companion.get(context).eventsFor(day, realm))
                }
            }
        } else {
            combinedResults.addAll(results)
        }
        return combinedResults
    }

    /**
     * The shortened rule is computed before the transaction from the current rule, passing the day
     * before recurrenceStartDay as the end to updateRecurrenceEnd; e.g. an occurrence on the 10th
     * passes the 9th.
     */
    override fun deleteRecurrenceInstance(entry: Event, recurrenceStartDay: CalendarDay) {
        val rule = RecurrenceUtil.Companion.get(context).updateRecurrenceEnd(entry.recurrenceRule(), recurrenceStartDay.calendarDayByAdding(-1))
        realm.executeTransaction {
            updateRealmEntry(entry, realm) { eventRealm: EventRealm ->
                eventRealm.recurrenceRuleRealm = rule
            }
        }
        notifyUserChangedEvents(listOf(entry.uuid()))
    }

    /**
     * Detaches a copy of the stored series, gives it a new uuid and clears cloud id, timestamps
     * and in-sync flag, so findForCrudRequest later sends it as a create. New times and days are
     * applied, the rule passes through removeSpecialRules and has its end cleared, and the copy is
     * stored and marked modified. The source series is not changed here.
     */
    override fun createRecurringEventFrom(entry: Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay): Event {
        // copyFromRealm needs a managed EventRealm and returns an unmanaged copy, so the field
        // edits below happen outside a transaction.
        var newEvent: EventRealm = realm.copyFromRealm(entry as EventRealm)
        newEvent.uuidRealm = UUID.randomUUID().toString()
        newEvent.cloudIdRealm = null
        newEvent.localLastModifiedRealm = 0.0
        newEvent.cloudLastModifiedRealm = 0.0
        newEvent.cloudInSyncRealm = false
        newEvent.cloudIdRealm = null
        newEvent.startTimeRealm = startTime
        newEvent.endTimeRealm = endTime
        newEvent.dateRealm = startDay.toDateInt()
        newEvent.endDateRealm = endDay.toDateInt()
        newEvent.recurrenceRuleRealm = RecurrenceUtil.Companion.get(context).updateRecurrenceEnd(RecurrenceUtil.Companion.get(context).removeSpecialRules(entry.recurrenceRule(), entry.startDay()), null)
        realm.executeTransaction {
            newEvent = realm.copyToRealm(newEvent)
            updateOnLocalModification(newEvent)
        }
        notifyUserChangedEvents(listOf(newEvent.uuid()))
        return newEvent
    }

    /**
     * Maps date ints to events for the range. Shifts sit under their own date. A non-recurring
     * event is listed under every day from its start to its end, not clipped to the range, so keys
     * may lie outside it. For a series, each occurrence from RecurrenceUtil.eventsBetween is
     * spread over its own days, but the lists hold the stored series object rather than the
     * occurrence.
     */
    override fun eventsBetween(rangeStartDay: CalendarDay, rangeEndDay: CalendarDay): Map<Int, List<Event>> {
        val combinedResults = eventsBetweenInternal(rangeStartDay, rangeEndDay, listOf(EventType.shift, EventType.event))
        val dayEventMap: MutableMap<Int, MutableList<Event>> = LinkedHashMap<Int, MutableList<Event>>()
        for (calendarEntry in combinedResults) {
            if (calendarEntry.eventType() == EventType.shift) {
                val day = calendarEntry.date()
                var entries = dayEventMap[day]
                if (entries == null) {
                    entries = ArrayList()
                }
                entries.add(calendarEntry)
                dayEventMap[day] = entries
            } else {
                val endDay = calendarEntry.endDay()
                var d = calendarEntry.startDay()
                val rule = calendarEntry.recurrenceRule()
                if (rule == null || rule.isEmpty()) {
                    // Add non-recurring event to each day it spans
                    while (d.toDateInt() <= endDay.toDateInt()) {
                        var list = dayEventMap[d.toDateInt()]
                        if (list == null) {
                            list = ArrayList<Event>()
                        }
                        list.add(calendarEntry)
                        dayEventMap[d.toDateInt()] = list
                        d = d.calendarDayByAdding(1)
                    }
                } else {
                    // Need to parse recurrence rule
                    val recurrenceUtil = RecurrenceUtil.Companion.get(context)
                    // Only occurrences between rangeStartDay and rangeEndDay are requested, though
                    // each is still spread over all of its own days.
                    val intervalEvents = recurrenceUtil.eventsBetween(rangeStartDay, rangeEndDay, calendarEntry)
                    for (e in intervalEvents) {
                        var day = e!!.endDay()
                        var d = e.startDay()
                        while (d.toDateInt() <= day.toDateInt()) {
                            var list = dayEventMap[d.toDateInt()]
                            if (list == null) {
                                list = ArrayList<Event>()
                            }
                            list.add(calendarEntry)
                            dayEventMap[d.toDateInt()] = list
                            d = d.calendarDayByAdding(1)
                        }
                    }
                }
            }
        }

        return dayEventMap
    }

    /**
     * Returns live stored results for the range in the current event sort. Shifts need a date
     * within the range; non-recurring events must overlap it, starting by the range end and ending
     * on or after the range start; series only need to start by the range end. With
     * calendarSkipZentalin set only shifts are queried whatever typeFilter says; a one-type filter
     * picks that part, and a filter of any other size uses all three. Example: a range from the
     * 10th to the 20th includes an event from the 8th to the 12th.
     */
    private fun eventsBetweenInternal(startDay: CalendarDay, endDay: CalendarDay, typeFilter: List<EventType>): RealmResults<EventRealm> {
        val startDate = startDay.toDateInt()
        val endDate = endDay.toDateInt()

        // Recurring events are matched by their start date only, since their instances may fall into the range
        var query: RealmQuery<EventRealm> = realm.where(EventRealm::class.java)
        val skipZentalin = Preferences.get(context).calendarSkipZentalin
        val filter = if (skipZentalin) listOf(EventType.shift) else typeFilter

        if (filter.size == 1) {
            if (filter.contains(EventType.shift)) {
                query = query.greaterThanOrEqualTo("dateRealm", startDate).and().lessThanOrEqualTo("dateRealm", endDate).and().equalTo("deletedRealm", false).and().equalTo("typeRealm", EventType.shift.value)
            } else if (filter.contains(EventType.event)) {
                query = query.beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().greaterThanOrEqualTo("endDateRealm", startDate).and().isNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup().or().beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().isNotNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup()
            }
        } else {
            query = query.beginGroup().greaterThanOrEqualTo("dateRealm", startDate).and().lessThanOrEqualTo("dateRealm", endDate).and().equalTo("deletedRealm", false).and().equalTo("typeRealm", EventType.shift.value).endGroup().or().beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().greaterThanOrEqualTo("endDateRealm", startDate).and().isNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup().or().beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().isNotNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup()
        }

        return query.sort(eventSortField(), eventSortOrder()).findAll()
    }

    /**
     * Registers a listener on the range query and, when notifyInitial is set, reports the current
     * map at once. On each UPDATE change set it rebuilds the date-to-events map and, only when the
     * map's modification id changed, calls onChange with it plus insertions and modifications as
     * date-to-uuid maps and the dates of removed rows.
     */
    override fun registerRangeObserver(startDay: CalendarDay, endDay: CalendarDay, types: List<EventType>, notifyInitial: Boolean, onChange: Function4<Map<Int, List<Event>>, Map<Int, List<String>>, List<Int>, Map<Int, List<String>>, Unit>): DatabaseObserverRange {
        val startDate = startDay.toDateInt()
        val endDate = endDay.toDateInt()
        val results = eventsBetweenInternal(startDay, endDay, types)
        // dateList records each result's date by position, because Realm reports deletion indexes
        // as positions in the previous results, which no longer hold those rows.
        val dateList: MutableList<Int> = ArrayList()
        for (calendarEntry in results) {
            dateList.add(calendarEntry.date())
        }

        var changes: Map<Int, List<String>> = LinkedHashMap()
        var modifications: Map<Int, List<String>> = LinkedHashMap()
        var deletions: MutableList<Int> = ArrayList()
        // Starts as null; since createModificationId also returns null for an empty map, an update
        // that leaves the range empty does not notify until some content has been reported.
        var previousModificationId: String? = null
        if (notifyInitial) {
            val eventMap = calendarEntryRangeResult(results, startDay, endDay)
            previousModificationId = createModificationId(eventMap)
            onChange(eventMap, changes, deletions, modifications)
        }
        val observer = DatabaseObserverRange()
        observer.startDateInt = startDate
        observer.endDateInt = endDate

        results.addChangeListener { realmResults: RealmResults<EventRealm>, changeSet: OrderedCollectionChangeSet? ->
            if (changeSet != null) {
                // Fresh collections per update, so maps already handed to onChange are not changed
                // later.
                changes = LinkedHashMap()
                modifications = LinkedHashMap()
                deletions = ArrayList<Int>()
                when (changeSet.state) {
                    OrderedCollectionChangeSet.State.UPDATE -> {
                        // Just update screen if we receive an add, change or delete
                        val changedIndexes = changeSet.insertions
                        // createChangeMap reads the new results and keeps only non-event entries,
                        // so insertions and changes of plain events never appear in these maps;
                        // they still change the main map.
                        changes = createChangeMap(changedIndexes, results)
                        val modificationIndexes = changeSet.changes
                        modifications = createChangeMap(modificationIndexes, results)
                        val deletionIndexes = changeSet.deletions
                        for (index in deletionIndexes) {
                            // Example: dateList [D1, D1, D2] with deletion index 2 adds D2; a date
                            // is added only once.
                            val date = dateList[index]
                            if (!deletions.contains(date)) {
                                deletions.add(date)
                            }
                        }
                        // Rebuilt after every update so the next deletion indexes map to the right
                        // dates.
                        dateList.clear()
                        for (calendarEntry in results) {
                            dateList.add(calendarEntry.date())
                        }
                        val eventMap = calendarEntryRangeResult(results, startDay, endDay)
                        val id = createModificationId(eventMap)
                        if (previousModificationId != id) {
                            previousModificationId = id
                            onChange(eventMap, changes, deletions, modifications)
                        }
                    }
                    else -> {
                        // Initial and error states are ignored
                    }
                }
            }
        }
        observer.notificationToken = UUID.randomUUID().toString()
        observer.startDateInt = startDate
        observer.endDateInt = endDate
        observers[observer.notificationToken!!] = results
        return observer
    }


    /**
     * A null archived selects all non-deleted templates, otherwise only those with that archived
     * flag. The initial call depends on notifyInitial; later calls happen only when the
     * modification id of the results changes.
     */
    override fun registerTemplatesObserver(archived: Boolean?, notifyInitial: Boolean, onChange: (elements: List<Template>) -> Unit): DatabaseObserver {
        var query = realm
            .where(TemplateRealm::class.java)
        val elements = if (archived != null) {
            query = query
                .equalTo("archivedRealm", archived)
                .and()
                .equalTo("deletedRealm", false)
            query.sort(templateSortField(), templateSortOrder()).findAll()
        } else {
            query.equalTo("deletedRealm", false)
                .sort(templateSortField(), templateSortOrder()).findAll()
        }
        if (notifyInitial) {
            onChange(elements)
        }
        var modificationId = createModificationId(elements)

        val observer = DatabaseObserver()
        // only notify when the content of the results really changed
        elements.addChangeListener { new, changeSet ->
            if (changeSet == null) {
                return@addChangeListener
            }
            val newModification = createModificationId(new)
            if (modificationId != newModification) {
                modificationId = newModification
                onChange(new)
            }
        }
        observer.notificationToken = UUID.randomUUID().toString()
        observers[observer.notificationToken!!] = elements
        return observer
    }

    /**
     * Always calls onChange once right away, then only when the rotations' modification id
     * changes.
     */
    override fun registerTemplateRotationsObserver(onChange: (elements: List<TemplateRotation>) -> Unit): DatabaseObserver {
        val elements = realm
            .where(TemplateRotationRealm::class.java)
            .equalTo("deletedRealm", false)
            .sort(templateRotationSortField(), templateRotationSortOrder()).findAll()
        onChange(elements)
        var modificationId = createModificationId(elements)
        val observer = DatabaseObserver()
        // only notify when the content of the results really changed
        elements.addChangeListener { new, changeSet ->
            if (changeSet == null) {
                return@addChangeListener
            }
            val newModification = createModificationId(new)
            if (modificationId != newModification) {
                modificationId = newModification
                onChange(new)
            }
        }
        observer.notificationToken = UUID.randomUUID().toString()
        observers[observer.notificationToken!!] = elements
        return observer
    }

    override fun updateAlert(entry: Event, time: TimeInterval?) {
        realm.executeTransaction {
            updateRealmEntry(entry, realm) {
                // alertDateRealm is recomputed from the event after the new alert value is stored.
                it.alertRealm = time?.value
                it.alertDateRealm = alertDateForAlert(it)
            }
        }
        notifyUserChangedEvents(listOf(entry.uuid()))
    }

    // Templates
    fun createUpdateOrDeleteTemplatesFromCloud(cloudEntries: List<Template>, isInitialSync: Boolean) {
        // update entries
        val realmEntries = findByUuids(cloudEntries.map { it.uuid() }, TemplateRealm::class.java).associateBy {
            it.uuid()
        }

        // Needs the caller's transaction. Cloud templates are matched to stored ones by uuid;
        // unknown ones are built unmanaged, filled and copied in. Known ones are updated in place,
        // title changes are noted and deleted ones lose their location and breaks. All are marked
        // in sync and reported through templatesChanged with cloud as source.
        val templateTitleChangesIds = mutableListOf<String>()
        val templateIds = mutableListOf<String>()
        for (cloudEntry in cloudEntries) {
            var newInsert = false
            var realmEntry = realmEntries[cloudEntry.uuid()]
            if (realmEntry == null) {
                realmEntry = TemplateRealm()
                //noinspection deprecation
                realmEntry.uuidRealm = cloudEntry.uuid()
                newInsert = true
            }
            // New inserts are never compared, so they never count as renamed.
            val oldTitle = if (newInsert) "" else realmEntry.title()
            updateTemplateInternal(realmEntry, cloudEntry)
            // Set after updateTemplateInternal, which leaves this flag alone, so
            // findForCrudRequest will not send the template back.
            realmEntry.cloudInSyncRealm = true
            templateIds.add(realmEntry.uuid())

            if (newInsert) {
                realm.copyToRealm(realmEntry)
            } else {
                if (oldTitle != realmEntry.title()) {
                    templateTitleChangesIds.add(realmEntry.uuid())
                }
                if (realmEntry.deleted()) {
                    if (realmEntry.locationRealm != null) {
                        realmEntry.locationRealm!!.deleteFromRealm()
                    }
                    realmEntry.breaksRealm.deleteAllFromRealm()
                }
            }
        }

        templatesChanged(templateIds, templateTitleChangesIds, DatabaseChangeSource.cloud)
    }

    override fun updateStartEndTimes(event: Event, startTime: Double, endTime: Double) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) {
                it.startTimeRealm = startTime
                it.endTimeRealm = endTime
                // -1.0 marks no alert, so the alert date is only recomputed for events that have
                // one.
                if (it.alertRealm != -1.0) {
                    it.alertDateRealm = alertDateForAlert(it)
                }
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    /**
     * Example: Event becomes app.zentalin.db.EventRealm.
     */
    fun realmClassForCloudClass(cloudClass: String): Class<RealmModel> {
        return realmClassFromString("${cloudClass}Realm")
    }

    private fun realmClassFromString(className: String): Class<RealmModel> {
        // Throws if no class with this name exists in app.zentalin.db. The cast is unchecked.
        return Class.forName("app.zentalin.db.$className") as Class<RealmModel>
    }

    /**
     * Runs the whole import in one transaction, so observers see one combined change. Templates go
     * first because the event step looks up shift templates by uuid and must find ones created in
     * the same batch. Each step runs only for a non-empty list and logs its duration in ms.
     */
    override fun createFromCloud(
        events: List<Event>?,
        templates: List<Template>?,
        templateRotations: List<TemplateRotation>?,
        reports: List<Report>?,
        isInitialSync: Boolean,
    ) {
        realm.executeTransaction {
            var time = System.currentTimeMillis()
            if (!templates.isNullOrEmpty()) {
                createUpdateOrDeleteTemplatesFromCloud(templates, isInitialSync)
                Log.d("Templates took ${System.currentTimeMillis() - time} ms")
            }
            time = System.currentTimeMillis()

            if (!events.isNullOrEmpty()) {
                createUpdateOrDeleteEventsFromCloud(events, isInitialSync)
                Log.d("Events took ${System.currentTimeMillis() - time} ms")
            }
            time = System.currentTimeMillis()

            if (!templateRotations.isNullOrEmpty()) {
                createUpdateOrDeleteTemplateRotationsFromCloud(templateRotations, isInitialSync)
                Log.d("Rotations took ${System.currentTimeMillis() - time} ms")
            }
            time = System.currentTimeMillis()

            if (!reports.isNullOrEmpty()) {
                createUpdateOrDeleteReportsFromCloud(reports, isInitialSync)
                Log.d("Reports took ${System.currentTimeMillis() - time} ms")
            }
        }
    }

    /**
     * Needs the caller's transaction. Each cloud rotation is found by uuid, or created and copied
     * in first so day rows can be attached to a managed object. Existing day rows are deleted and
     * rebuilt, one TemplateRotationDayRealm per cloud day, before the cloud fields are copied and
     * the rotation marked in sync.
     */
    fun createUpdateOrDeleteTemplateRotationsFromCloud(cloudEntries: List<TemplateRotation>, isInitialSync: Boolean) {
        // update entries
        for (cloudEntry in cloudEntries) {
            var realmEntry = findTemplateRotationByUuid(cloudEntry.uuid(), false)
            if (realmEntry == null) {
                realmEntry = TemplateRotationRealm().apply {
                    uuidRealm = cloudEntry.uuid()
                }
                realmEntry = realm.copyToRealm(realmEntry)
            } else {
                realmEntry.templateDaysRealm.deleteAllFromRealm()
                realmEntry.templateDaysRealm.clear()
            }

            realmEntry!!.titleRealm = cloudEntry.title()
            realmEntry.daysRealm = cloudEntry.days()
            realmEntry.sortOrderRealm = cloudEntry.sortOrder()

            cloudEntry.templateDays().forEach {
                val templateDay = realm.copyToRealm(TemplateRotationDayRealm())
                templateDay.dayRealm = it.day()
                templateDay.templateIdsRealm.addAll(it.templateIds())
                realmEntry.templateDaysRealm.add(templateDay)
            }

            updateCloudObject(realmEntry, cloudEntry)
            realmEntry.cloudInSyncRealm = true
        }
    }

    override fun updateWithTemplate(event: Event, template: Template) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) {
                updateEntryWithTemplateValues(it, template)
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    /**
     * Creates a managed shift for day from template; the optional times override the template's,
     * and the alert date is computed after those overrides. Returns the stored event looked up by
     * uuid.
     */
    override fun createShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?
    ): Event {
        var newEntry: EventRealm? = null
        realm.executeTransaction {
            newEntry = realm.copyToRealm(EventRealm())
            newEntry!!.dateRealm = day.toDateInt()
            updateRealmEntry(newEntry!!, realm) {
                updateEntryWithTemplateValues(it, template)
                if (startTime != null) {
                    it.startTimeRealm = startTime.value
                }
                if (endTime != null) {
                    it.endTimeRealm = endTime.value
                }
                it.alertDateRealm = alertDateForAlert(it)
                updateOnLocalModification(it)
            }
        }
        notifyUserChangedEvents(listOf(newEntry!!.uuid()))
        return findEventByUuid(newEntry!!.uuid())!!
    }

    /**
     * Adds a break at start with zero duration to the event inside a transaction and returns the
     * BreakRealm built here.
     */
    override fun createBreakForEvent(event: Event, start: Double): Break {
        var _breakEntry: BreakRealm? = null
        realm.executeTransaction {
            updateRealmEntry(event, realm) {
                val entry = BreakRealm()
                entry.startTimeRealm = start
                entry.durationRealm = 0.0
                it.breaksRealm.add(entry)
                updateOnLocalModification(it)
                _breakEntry = entry
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))

        return _breakEntry!!
    }

    override fun updateBreaksForEvent(
        event: Event,
        breaks: List<Break>
    ) {
        realm.executeTransaction {
            updateRealmEntry(event as EventRealm, realm) {
                // updateBreaks reconciles the event's stored breaks with the list by uuid.
                updateBreaks(it, breaks)
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    /**
     * Changes only the first break whose uuid is breakId; if none matches no break changes, yet
     * the event is still marked modified and notified.
     */
    override fun updateBreakForEvent(
        event: Event,
        breakId: String,
        startTime: Double,
        duration: Double,
        workTime: Boolean,
    ) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) {
                for (existingBreak in (event as EventRealm).breaksRealm) {
                    if (breakId == existingBreak.uuidRealm) {
                        existingBreak.startTimeRealm = startTime
                        existingBreak.durationRealm = duration
                        existingBreak.workTimeRealm = workTime
                        break
                    }
                }
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    /**
     * Builds the upload request for clazz from all objects of its Realm class that are out of
     * sync. Each object's localLastModified goes into modificationIds, which
     * updateAfterCloudCreateOrUpdate later compares to tell whether the object changed while the
     * request was under way.
     */
    override fun  <T : CloudObject> findForCrudRequest(
        clazz: Class<T>,
        modificationIds: MutableMap<String, Double>,
        jsonObject: (element: T) -> CloudObjectJson
    ): CloudObjectCrudRequest {
        val result = CloudObjectCrudRequest()
        // The Realm class comes from the simple name, e.g. Event gives EventRealm.
        val dbObjects = realm.where(realmClassForCloudClass(clazz.simpleName))
            .equalTo("cloudInSyncRealm", false)
            .findAll().map { it as T }
        Log.d("Found ${dbObjects.size} ${clazz.simpleName} change(s) for sync")
        for (event in dbObjects) {
            // Order matters: an object without cloud id is sent as a create even if flagged
            // deleted; CLOUD_ID_POTENTIALLY_ON_SERVER makes it an upsert; only objects with
            // another cloud id can become a delete or an update.
            if (event.cloudId() == null) {
                result.addCreate(jsonObject(event))
            } else if (event.cloudId() == Constants.CLOUD_ID_POTENTIALLY_ON_SERVER) {
                result.addUpsert(jsonObject(event))
            } else if (event.deleted()) {
                result.addDelete(event.uuid())
            } else {
                result.addUpdate(jsonObject(event))
            }
            modificationIds[event.uuid()] = event.localLastModified()
        }
        return result
    }

    override fun findRotationNames(): List<String> {
        return realm
            .where(TemplateRotationRealm::class.java)
            .equalTo("deletedRealm", false)
            .findAll()
            .map { it.title() }
    }


    ///////////////////////////////////////////////////////////
    // Entry helper
    ///////////////////////////////////////////////////////////

    override fun deleteEvents(events: List<Event>) {
        // Deletes or flags all events in one transaction and then notifies once with every uuid,
        // whether the row was removed or kept as a deleted record.
        var eventUuids: List<String> = emptyList()
        realm.executeTransaction {
            eventUuids = deleteEventsWithoutTransaction(events)
        }
        notifyUserChangedEvents(eventUuids)
    }

    /**
     * Needs the caller's transaction and returns the uuids in input order; each uuid is taken
     * before its row can be deleted.
     */
    private fun deleteEventsWithoutTransaction(events: List<Event>): List<String> {
        val eventUuids = ArrayList<String>()
        events.forEach { entry ->
            val entryRealm = entry as EventRealm
            eventUuids.add(entryRealm.uuid())
            // break and location can be deleted everytime
            entryRealm.breaksRealm.deleteAllFromRealm()
            entryRealm.locationRealm?.deleteFromRealm()
            // entries can only be deleted if the entry was never synced and cloud sync is disabled
            if (entry.cloudId() == null && !SpringCloudService.holder.get(context).isCloudSyncEnabled) {
                Log.d("++++ was never in cloud -> can be deleted: " + entryRealm.uuid())
                entryRealm.deleteFromRealm()
            } else {
                // this was pushed to cloud in a previous sync - needs te be kept for synchronization.
                // we mark this only so the pull sync is able to use it for replacing remote data.
                // as soon ant the event was not pushed to cloud it gets be deleted without marking it as deleted
                Log.d("++++ was in cloud -> can NOT be deleted: " + entryRealm.uuid())
                entryRealm.deletedRealm = true

                // but we can remove all data - we need to keep the id and deleted status
                entryRealm.locationRealm = null
                entryRealm.noteRealm = null
                entryRealm.startTimeRealm = 0.0
                entryRealm.endTimeRealm = 0.0
                entryRealm.dateRealm = 0
                entryRealm.endDateRealm = 0
                entryRealm.titleRealm = ""
                entryRealm.allDayRealm = false
                entryRealm.alertDateRealm = null
                entryRealm.alertRealm = -1.0
                entryRealm.breaksRealm.clear()

                // update the event so it is updated in cloud
                updateOnLocalModification(entryRealm)
            }
        }
        return eventUuids
    }

    /**
     * Only the first break with breakId is deleted; deleting it also removes it from breaksRealm,
     * and the loop stops at once so it never walks the changed list.
     */
    override fun deleteBreakForEvent(event: Event, breakId: String) {
        realm.executeTransaction {
            updateRealmEntry(event, realm, { _ ->
                for (breakObject in (event as EventRealm).breaksRealm) {
                    if (breakId == (breakObject as BreakRealm).uuidRealm) {
                        breakObject.deleteFromRealm()
                        break
                    }
                }
            })
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    /**
     * A null or empty address1 means no location: the stored one is deleted and the link cleared.
     * Otherwise the existing LocationRealm is edited, or a new one made, and the result of
     * copyToRealmOrUpdate is linked.
     */
    override fun updateLocation(event: Event, address1: String?, address2: String?, latitude: Double, longitude: Double, viewport: Double) {
        realm.executeTransaction {
            updateRealmEntry(event, realm, { eventRealm ->
                var locationRealm = eventRealm.locationRealm

                if (address1 != null && address1.isNotEmpty()) {
                    if (locationRealm == null) {
                        locationRealm = LocationRealm()
                    }

                    locationRealm.address1Realm = address1
                    locationRealm.address2Realm = address2
                    locationRealm.latitudeRealm = latitude
                    locationRealm.longitudeRealm = longitude
                    locationRealm.viewportRealm = viewport
                    eventRealm.locationRealm = realm.copyToRealmOrUpdate(locationRealm)
                } else {
                    if (locationRealm != null) {
                        locationRealm.deleteFromRealm()
                    }

                    eventRealm.locationRealm = null
                }
            })
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    ///////////////////////////////////////////////////////////
    // Sync
    ///////////////////////////////////////////////////////////

    override fun lastSynced(): String? {
        return getSyncInfo()?.lastSyncDate()
    }

    /**
     * Writes only when a SyncInfoRealm exists; otherwise the value is dropped.
     */
    override fun updateLastSynced(lastSynced: String) {
        realm.executeTransaction {
            realm.where(SyncInfoRealm::class.java).findFirst()?.let {
                it.lastSyncDateRealm = lastSynced
            }
        }
    }

    /**
     * Needs the caller's transaction. Each cloud report is found by uuid or created managed with
     * that uuid, then filled by updateReport and marked in sync.
     */
    fun createUpdateOrDeleteReportsFromCloud(cloudEntries: List<Report>, isInitialSync: Boolean) {
        cloudEntries.forEach {
            var entry = findReportByUuid(it.uuid()) as ReportRealm?
            if (entry == null) {
                val realmReport = ReportRealm()
                realmReport.uuidRealm = it.uuid()
                entry = realm.copyToRealm(realmReport)
            }

            updateReport(entry, it)
            // because this event was received from the cloud we can mark this entry as in cloud
            entry.cloudInSyncRealm = true
        }
    }

    ///////////////////////////////////////////////////////////
    // Queries
    ///////////////////////////////////////////////////////////

    override fun shiftsBetween(startDay: CalendarDay, endDay: CalendarDay): List<Event> {
        // Both ends are inclusive; deleted rows and plain events are excluded.
        return realm.where(EventRealm::class.java)
                .greaterThanOrEqualTo(EventRealm::dateRealm.name, startDay.toDateInt())
                .and()
                .lessThanOrEqualTo(EventRealm::dateRealm.name, endDay.toDateInt())
                .and()
                .equalTo(EventRealm::deletedRealm.name, false)
                .and()
                .equalTo(EventRealm::typeRealm.name, EventType.shift.value)
                .sort(eventSortField(), eventSortOrder())
                .findAll()
    }

    override fun findEventsFor(day: CalendarDay): List<Event> {
        return findEventsFor(day, true)
    }

    /**
     * Returns a plain list: first shifts on day and, unless calendarSkipZentalin is set,
     * non-recurring events spanning it, optionally sorted; then the occurrences
     * RecurrenceUtil.filterResults picks from series starting on or before day, appended after the
     * others without sorting.
     */
    override fun findEventsFor(day: CalendarDay, sorted: Boolean): List<Event> {
        val dateInt = day.toDateInt()

        var estimate = realm.where(EventRealm::class.java)
        val preferences = Preferences.holder.get(context)

        if (preferences.calendarSkipZentalin) {
            estimate = estimate.equalTo(EventRealm::dateRealm.name, dateInt)
                    .and()
                    .equalTo(EventRealm::deletedRealm.name, false)
                    .and()
                    .equalTo(EventRealm::typeRealm.name, EventType.shift.value)
        } else {
            estimate = estimate.beginGroup() // shifts
                    .equalTo(EventRealm::dateRealm.name, dateInt)
                    .and()
                    .equalTo(EventRealm::deletedRealm.name, false)
                    .and()
                    .equalTo(EventRealm::typeRealm.name, EventType.shift.value)
                    .endGroup()
                    .or()
                    .beginGroup() // normal events
                    .equalTo(EventRealm::typeRealm.name, EventType.event.value)
                    .and()
                    .lessThanOrEqualTo(EventRealm::dateRealm.name, dateInt)
                    .and()
                    .greaterThanOrEqualTo(EventRealm::endDateRealm.name, dateInt)
                    .and()
                    .isNull(EventRealm::recurrenceRuleRealm.name)
                    .and()
                    .equalTo(EventRealm::deletedRealm.name, false)
                    .endGroup()
        }

        val results: ArrayList<Event> = ArrayList()
        if (sorted) {
            estimate = estimate.sort(eventSortField(), eventSortOrder())
        }
        results.addAll(estimate.findAll())

        if (!preferences.calendarSkipZentalin) {
            // now gather recurring events - that is not possible directly with realm, so we need to filter ourselves
            val recurrenceFiltered = ArrayList<Event>()
            val realmRecurring = realm.where(EventRealm::class.java)
                    .beginGroup()
                    .equalTo(EventRealm::typeRealm.name, EventType.event.value)
                    .and()
                    .lessThanOrEqualTo(EventRealm::dateRealm.name, dateInt)
                    .and()
                    .isNotNull(EventRealm::recurrenceRuleRealm.name)
                    .and()
                    .equalTo(EventRealm::deletedRealm.name, false)
                    .endGroup()

            val recurrenceUtil = RecurrenceUtil.holder.get(context)

            recurrenceFiltered.addAll(recurrenceUtil.filterResults(realmRecurring.findAll(), day))
            results.addAll(recurrenceFiltered)
        }

        return results
    }


    override fun findShiftsFor(day: CalendarDay): List<Event> {
        day.toDateInt()

        return realm.where(EventRealm::class.java)
                .equalTo(EventRealm::dateRealm.name, day.toDateInt())
                .and()
                .equalTo(EventRealm::deletedRealm.name, false)
                .and()
                .equalTo(EventRealm::typeRealm.name, EventType.shift.value)
                .sort(eventSortField(), eventSortOrder())
                .findAll()
    }

    override fun findTemplateByUuid(uuid: String): TemplateRealm? {
        return realm.where(TemplateRealm::class.java)
                .equalTo(TemplateRealm::uuidRealm.name, uuid)
                .findFirst()
    }

    /**
     * One color per non-deleted, non-archived template; duplicates are kept.
     */
    override fun findTemplateColors(): List<String> {
        return realm.where(TemplateRealm::class.java)
                .equalTo(TemplateRealm::deletedRealm.name, false)
                .equalTo(TemplateRealm::archivedRealm.name, false)
                .findAll()
                .map {
                    it.color()
                }
    }

    /**
     * With detached set, an unmanaged copy is returned that stays readable after this realm
     * changes or closes; otherwise the live object.
     */
    override fun findTemplateRotationByUuid(uuid: String, detached: Boolean): TemplateRotationRealm? {
        val managedResult = realm.where(TemplateRotationRealm::class.java)
                .equalTo(TemplateRotationRealm::uuidRealm.name, uuid)
                .findFirst()
        if (detached && managedResult != null) {
            return realm.copyFromRealm(managedResult)
        }

        return managedResult
    }

    override fun loadTemplates(): List<Template> {
        return realm.where(TemplateRealm::class.java)
                .equalTo(TemplateRealm::deletedRealm.name, false)
                .sort(templateSortField(), templateSortOrder())
                .findAll()
    }

    /**
     * Sort orders follow list position starting at 0; e.g. [A, B, C] gets 0, 1, 2. Templates and
     * rotations start at 1 instead.
     */
    override fun updateReportSortOrder(reports: List<Report>) {
        realm.executeTransaction {
            // persist the new sort order in list order
            var sortOrder = 0
            updateRealmReports(reports, update = { report ->
                report.sortOrderRealm = sortOrder
                sortOrder++
            })
        }
        notifyUserChangedReports(reports.map({ report -> report.uuid() }))
    }

    ///////////////////////////////////////////////////////////
    // Template
    ///////////////////////////////////////////////////////////

    override fun updateTemplateArchived(template: Template, archived: Boolean) {
        // updateRealmTemplate also posts the template notification, so no separate notify call
        // follows.
        realm.executeTransaction {
            updateRealmTemplate(template, realm, { templateRealm ->
                templateRealm.archivedRealm = archived
            })
        }
    }

    /**
     * Sort orders follow list position starting at 1; e.g. [A, B, C] gets 1, 2, 3.
     */
    override fun updateTemplateSortOrder(templates: List<Template>) {
        realm.executeTransaction {
            var sortOrder = 1
            updateRealmTemplates(templates, realm, { templateRealm ->
                templateRealm.sortOrderRealm = sortOrder
                sortOrder++
            })
        }
    }

    /**
     * templateToUpdate must be a stored TemplateRealm; its values, breaks and location are
     * replaced from transientTemplate.
     */
    override fun updateTemplate(templateToUpdate: Template, transientTemplate: Template) {
        realm.executeTransaction {
            updateRealmTemplates(listOf(templateToUpdate), realm, { templateRealm ->
                updateTemplateInternal(templateRealm, transientTemplate)
            })
        }
    }

    /**
     * Replaces title, length and all day rows inside the transaction that
     * updateRealmTemplateRotation opens; old day rows are deleted and new ones copied in.
     */
    override fun updateTemplateRotation(rotation: TemplateRotation, title: String, rotationDays: List<TemplateRotationDay>, days: Int) {
        updateRealmTemplateRotation(rotation as TemplateRotationRealm, realm, { templateRotationRealm ->
            val rotationRealm = rotation as TemplateRotationRealm
            rotationRealm.titleRealm = title
            rotationRealm.daysRealm = days
            templateRotationRealm.templateDaysRealm.deleteAllFromRealm()
            rotationDays.forEach {
                val templateDayRealm = TemplateRotationDayRealm()
                templateDayRealm.dayRealm = it.day()
                templateDayRealm.templateIdsRealm.addAll(it.templateIds())
                templateRotationRealm.templateDaysRealm.add(realm.copyToRealm(templateDayRealm))
            }
        })
    }

    /**
     * Same 1-based numbering as templates; the helper opens the transaction.
     */
    override fun updateTemplateRotationSortOrder(templateRotations: List<TemplateRotation>) {
        var sortOrder = 1
        updateRealmTemplateRotations(templateRotations, realm, { templateRotationRealm ->
            templateRotationRealm.sortOrderRealm = sortOrder
            sortOrder++
        })
    }

    /**
     * The new rotation gets sortOrder one above the highest among non-deleted rotations, e.g. 3
     * gives 4 and none gives 1; its day rows are created managed and attached before the rotation
     * is copied in.
     */
    override fun createTemplateRotation(title: String, rotationDays: List<TemplateRotationDay>, days: Int) {
        updateRealmTemplateRotation(TemplateRotationRealm(), realm, { templateRotationRealm ->
            val existingResults = realm.where(TemplateRotationRealm::class.java)
                    .equalTo(TemplateRotationRealm::deletedRealm.name, false)
                    .sort(TemplateRotationRealm::sortOrderRealm.name, Sort.DESCENDING)
                    .findAll()

            val maxSortOrder = when {
                existingResults.isNotEmpty() -> existingResults[0]?.sortOrder() ?: 0
                else -> 0
            }

            templateRotationRealm.titleRealm = title
            templateRotationRealm.daysRealm = days
            templateRotationRealm.sortOrderRealm = maxSortOrder + 1

            rotationDays.forEach {
                val templateDayRealm = realm.copyToRealm(TemplateRotationDayRealm())
                templateDayRealm.dayRealm = it.day()
                templateDayRealm.templateIdsRealm.addAll(it.templateIds())
                templateRotationRealm.templateDaysRealm.add(templateDayRealm)
            }

            realm.copyToRealm(templateRotationRealm)
        })
    }

    /**
     * Templates are always kept as deleted records, even without a cloud id; updateRealmTemplates
     * then removes their location and breaks.
     */
    override fun deleteTemplate(template: Template) {
        realm.executeTransaction {
            updateRealmTemplate(template as TemplateRealm, realm, { templateRealm ->
                // just delete
                templateRealm.deletedRealm = true
            })
        }
    }

    /**
     * The uuid is read up front because the non-cloud branch deletes the row, after which it can
     * no longer be read.
     */
    override fun deleteTemplateRotation(rotation: TemplateRotation) {
        val uuid = rotation.uuid()
        val templateRotationRealm = rotation as TemplateRotationRealm

        // depending on whether this event is cloud aware or not we do different stuff
        if (templateRotationRealm.cloudId() != null) {
            updateRealmTemplateRotation(templateRotationRealm, realm, { templateRotationRealm ->
                if (templateRotationRealm.cloudId() != null) {
                    // this was pushed to cloud in a previous sync - needs te be kept for synchronization.
                    // we mark this only so the pull sync is able to use it for replacing remote data.
                    // as soon ant the event was not pushed to cloud it gets be deleted without marking it as deleted
                    templateRotationRealm.deletedRealm = true
                    // we can remove all data - we need to keep the id and deleted status
                    templateRotationRealm.templateDaysRealm.deleteAllFromRealm()
                    templateRotationRealm.daysRealm = 0
                    templateRotationRealm.titleRealm = ""

                    // update the event so it is updated in cloud
                    updateOnLocalModification(templateRotationRealm)
                }
            })
        } else {
            realm.executeTransaction {
                templateRotationRealm.deleteFromRealm()
            }
        }
        notifyUserChangedRotation(listOf(uuid))
    }

    ///////////////////////////////////////////////////////////
    // Shifts
    ///////////////////////////////////////////////////////////

    override fun createOrDeleteShiftAt(day: CalendarDay,
                                       template: Template,
                                       startTime: TimeInterval?,
                                       endTime: TimeInterval?): Event? {
        // load all events for current day that are of type shift
        val shiftsOnDate = findShiftsFor(day)
        // all shifts on the date except the one to reuse
        val toBeDeletedEvents = ArrayList<Event>()
        // Outcomes by case: no shift of this template on day creates one and keeps the others;
        // this template's shift with other effective times gets the new times; this template's
        // shift as the only one, with the same times, is deleted; this template's shift with the
        // same times next to others deletes the others and keeps it. Returns the updated or
        // created shift, or null when only deleting.
        val deletableEvents = ArrayList<Event>()
        var shiftToReuse: Event? = null

        // times from template
        val startTimeFromTemplate = template.startTime()
        val endTimeFromTemplate = template.endTime()

        // start/end times that will be set on created or updated
        val effectiveStartDoubleValue = startTime?.value ?: startTimeFromTemplate
        // Explicit times win over the template's.
        val effectiveEndDoubleValue = endTime?.value ?: endTimeFromTemplate

        for (eventOnDate in shiftsOnDate) {
            // we add all events to a list and filter them
            // separating the effective event and the events that need to be cleared
            if (eventOnDate.templateId() == template.uuid() && shiftToReuse == null) {
                // Only the first shift of this template is reused; any further ones go into the
                // delete candidates.
                shiftToReuse = eventOnDate
            } else {
                toBeDeletedEvents.add(eventOnDate)
            }
        }

        var currentShiftIsTouched = false
        if (shiftToReuse != null) {
            currentShiftIsTouched = (shiftToReuse.startTime() != effectiveStartDoubleValue
                    || shiftToReuse.endTime() != effectiveEndDoubleValue)
        } else {
            // nothing to do - for simplicity
            shiftToReuse = null
        }

        // When the template's shift is alone on the date it becomes the delete candidate itself,
        // used only if its times are unchanged.
        if (shiftToReuse != null && shiftsOnDate.size == 1) {
            // the template's shift is the only one on this date - mark it for deletion
            deletableEvents.add(shiftToReuse)
        } else if (shiftToReuse != null) {
            // in this case we only have to move every shift to the deleteList,
            // not the one that was handled before
            for (toBeDeletedEvent in toBeDeletedEvents) {
                deletableEvents.add(toBeDeletedEvent)
            }
        }

        var createdOrModified: Event? = null
        // if we need to reuse the shift, we do not delete it but write to it anyway
        if (currentShiftIsTouched) {
            // A change of times takes precedence: only the times are updated and nothing is
            // deleted, including shifts in deletableEvents.
            updateStartEndTimes(shiftToReuse!!, effectiveStartDoubleValue, effectiveEndDoubleValue)
            createdOrModified = shiftToReuse
        } else if (deletableEvents.size > 0) {
            // delete the collected shifts
            deleteEvents(deletableEvents)
        } else {
            // otherwise create a new shift from the template
            createdOrModified = createShiftWithTemplate(day, template, startTime, endTime)
        }

        return createdOrModified

    }



    //
    // Paste and template rotation
    //

    override fun createTempRotationFrom(start: CalendarDay, end: CalendarDay): TemplateRotation {
        return TemplateRotationDummy()
    }

    /**
     * days is dayDistance + 1 and indexes run from 0 to dayDistance inclusive; e.g. a distance of
     * 2 gives indexes 0, 1 and 2. Only days that have shifts get a PasteItemDay, holding one
     * EventDummy per shift.
     */
    override fun createPasteItemFrom(start: CalendarDay, end: CalendarDay): PasteItem {
        val item = PasteItem()
        val dayDistance = calUtil(context).dayDistance(start, end)
        item.days = dayDistance + 1
        for (i in 0..dayDistance) {
            val shifts = findShiftsFor(start.calendarDayByAdding(i))
            if (shifts.size > 0) {
                val pasteDay = PasteItemDay()
                pasteDay.day = i
                for (event in shifts) {
                    val dummy = EventDummy(event, null)
                    pasteDay.evetns.add(dummy)
                }
                item.pasteItemDays.add(pasteDay)
            }
        }
        return item
    }

    /**
     * Applies a PasteItem from startDay on in one transaction. With deleteExisting every shift in
     * the target span goes first; otherwise only shifts of the same template on a target day are
     * replaced. Copied shifts whose template no longer exists are skipped. One notification lists
     * deleted and created uuids.
     */
    override fun applyPaste(startDay: CalendarDay, pasteItem: PasteItem, deleteExisting: Boolean) {
        val uuids = mutableListOf<String>()
        realm.executeTransaction {
            if (deleteExisting) {
                uuids.addAll(deleteEventsWithoutTransaction(
                    shiftsBetween(startDay, startDay.calendarDayByAdding(pasteItem.days - 1))))
            }
            val days = pasteItem.days
            for (i in 0 until days) {
                val day = startDay.calendarDayByAdding(i)
                // i is always below days, so dayIndex equals i here.
                val dayIndex = i % days
                val pasteDay = pasteItem.pasteItemDays.firstOrNull { candidate -> candidate.day == dayIndex }
                if (pasteDay != null) {
                    for (dummy in pasteDay.evetns) {
                        val template = findTemplateByUuid(dummy.templateId())
                        if (template != null) {
                            // Replace existing events of the same template on that day
                            if (!deleteExisting) {
                                for (event in findShiftsFor(day)) {
                                    if (event.templateId() == template.uuid()) {
                                        uuids.addAll(deleteEventsWithoutTransaction(listOf(event)))
                                    }
                                }
                            }
                            val entry = EventRealm()
                            entry.dateRealm = day.toDateInt()
                            entry.templateRealm = template
                            entry.startTimeRealm = dummy.startTime()
                            entry.endTimeRealm = dummy.endTime()
                            entry.allDayRealm = dummy.allDay()
                            entry.noteRealm = dummy.note()
                            val alert = dummy.alert()
                            if (alert == null) {
                                entry.alertRealm = -1.0
                                entry.alertDateRealm = null
                            } else {
                                entry.alertRealm = alert
                                entry.alertDateRealm = alertDateForAlert(entry)
                            }
                            if (dummy.location() != null) {
                                // The unmanaged location and breaks are stored together with the
                                // entry when copyToRealm runs below.
                                entry.locationRealm = createLocationRealm(dummy.location()!!)
                            }
                            for (breakObject in dummy.breaks()) {
                                val breakRealm = createBreakRealm(breakObject)
                                entry.breaksRealm.add(breakRealm)
                            }
                            updateOnLocalModification(entry)
                            realm.copyToRealm(entry)
                            uuids.add(entry.uuid())
                        }
                    }
                }
            }
        }
        notifyUserChangedEvents(uuids)
    }

    /**
     * Fills startDay to endDay with shifts from the rotation, cycling through its days. Example: a
     * rotation of 3 days over 7 days uses day indexes 0, 1, 2, 0, 1, 2, 0. days() must not be 0,
     * or the remainder throws ArithmeticException. Deletion works as in applyPaste, and unknown
     * template ids are skipped.
     */
    override fun applyTemplateRotation(startDay: CalendarDay,
                                       endDay: CalendarDay,
                                       templateRotation: TemplateRotation,
                                       deleteExisting: Boolean) {
        val uuids = mutableListOf<String>()
        realm.executeTransaction {
            if (deleteExisting) {
                val deleted = deleteEventsWithoutTransaction(shiftsBetween(startDay, endDay))
                uuids.addAll(deleted)
            }
            val days = calUtil(context).dayDistance(startDay, endDay) + 1
            for (i in 0 until days) {
                val day = startDay.calendarDayByAdding(i)
                val dayIndex = i % templateRotation.days()
                // The last matching rotation day wins
                var rotationDay: TemplateRotationDay? = null
                for (candidate in templateRotation.templateDays()) {
                    if (candidate.day() == dayIndex) {
                        rotationDay = candidate
                    }
                }
                if (rotationDay != null) {
                    for (templateId in rotationDay.templateIds()) {
                        val template = findTemplateByUuid(templateId)
                        if (template != null) {
                            if (!deleteExisting) {
                                for (event in findShiftsFor(day)) {
                                    if (event.templateId() == templateId) {
                                        uuids.addAll(deleteEventsWithoutTransaction(listOf(event)))
                                    }
                                }
                            }
                            val entry = EventRealm()
                            entry.dateRealm = day.toDateInt()
                            updateEntryWithTemplateValues(entry, template)
                            updateOnLocalModification(entry)
                            realm.copyToRealm(entry)
                            uuids.add(entry.uuid())
                        }
                    }
                }
            }
        }
        notifyUserChangedEvents(uuids)
    }

    override fun countEvents(): Int {
        return this.realm.where(EventRealm::class.java)
            .equalTo("deletedRealm", false)
            .findAll().size
    }

    //
    // Calendar sync task and mapping
    //

    override fun createCalendarSyncTasks(eventUuids: List<String>) {
        // Keeps one pending task per event uuid: older tasks for it are deleted and a new one is
        // stamped now, so a repeated request moves the event to the back of the queue that
        // findNextCalendarSyncTask reads oldest first.
        realm.executeTransaction {
            eventUuids.forEach {
                // Delete existing tasks for same event
                val existingTasks = realm
                    .where(CalendarSyncTaskRealm::class.java)
                    .equalTo("calendarEntryUuidRealm", it).findAll()
                if (existingTasks.size > 0) {
                    existingTasks.forEach { task ->
                        Log.d("Task already in queue - delete previous $it")
                        task.deleteFromRealm()
                    }
                }

                val task = CalendarSyncTaskRealm()
                task.calendarEntryUuidRealm = it
                task.createdRealm = Date()
                realm.copyToRealm(task)
            }
        }
    }

    /**
     * Stores a snapshot of the event's date, title, times and all-day flag with the calendar name,
     * and returns the managed copy.
     */
    override fun createSyncMapping(event: Event, calendarTitle: String?): CalenderSyncMapping {
        var calendarSync: CalenderSyncMappingRealm = CalenderSyncMappingRealm()
        realm.executeTransaction {
            calendarSync.calendarEntryUuidRealm = event.uuid()
            calendarSync.calendarEntryDateRealm = event.date()
            calendarSync.calendarEntryTitleRealm = event.title()
            calendarSync.calendarEntryStartTimeRealm = event.startTime()
            calendarSync.calendarEntryEndTimeRealm = event.endTime()
            calendarSync.calendarEntryAllDayRealm = event.allDay()
            calendarSync.calendarEntryCalendarNameRealm = calendarTitle
            calendarSync = realm.copyToRealm(calendarSync)
        }
        return calendarSync
    }

    override fun updateSyncMapping(mapping: CalenderSyncMapping, event: Event, calendarTitle: String?) {
        realm.executeTransaction {
            mapping as CalenderSyncMappingRealm
            mapping.calendarEntryDateRealm = event.date()
            mapping.calendarEntryTitleRealm = event.title()
            mapping.calendarEntryStartTimeRealm = event.startTime()
            mapping.calendarEntryEndTimeRealm = event.endTime()
            mapping.calendarEntryAllDayRealm = event.allDay()
            mapping.calendarEntryCalendarNameRealm = calendarTitle
        }
    }

    /**
     * Oldest task first by creation time; null when the queue is empty.
     */
    override fun findNextCalendarSyncTask(): CalendarSyncTask? {
        return realm.where(CalendarSyncTaskRealm::class.java)
            .sort("createdRealm", Sort.ASCENDING).findFirst()
    }

    override fun countCalendarSyncTasks(): Long {
        return realm.where(CalendarSyncTaskRealm::class.java).count()
    }

    override fun findEventByUuid(uuid: String): Event? {
        return realm.where(EventRealm::class.java)
            .equalTo("uuidRealm", uuid)
            .findFirst()
    }

    override fun findEventByUuid(uuid: String, sourceDay: CalendarDay?): Event? {
        return findEventByUuid(uuid)
    }

    override fun findSyncMappingByUuid(uuid: String): CalenderSyncMapping? {
        return realm.where(CalenderSyncMappingRealm::class.java)
            .equalTo("calendarEntryUuidRealm", uuid)
            .findFirst()
    }

    override fun deleteSyncMapping(mapping: CalenderSyncMapping) {
        realm.executeTransaction {
            mapping as CalenderSyncMappingRealm
            mapping.deleteFromRealm()
        }
    }

    override fun deleteSyncMappingsForEventUUIDs(uuids: Set<String>) {
        realm.executeTransaction {
            uuids.forEach { uuid ->
                val mappings = realm.where(CalenderSyncMappingRealm::class.java)
                    .equalTo("calendarEntryUuidRealm", uuid)
                    .findAll()

                mappings.forEach { mapping ->
                    mapping.deleteFromRealm()
                }
            }
        }
    }

    override fun deleteCalenderSyncTask(task: CalendarSyncTask) {
        realm.executeTransaction {
            task as CalendarSyncTaskRealm
            task.deleteFromRealm()
        }
    }

    override fun countMappingsWithCalendarEventId(): Int {
        return findMappingsWithCalendarEventId().size
    }

    override fun countPendingCalendarSyncTasks(): Int {
        return this.realm.where(CalendarSyncTaskRealm::class.java)
            .findAll().size
    }

    override fun findPendingCalendarSyncTasks(): List<CalendarSyncTask> {
        return this.realm.where(CalendarSyncTaskRealm::class.java)
            .sort("createdRealm", Sort.ASCENDING)
            .findAll()
    }

    override fun findMappingsWithCalendarEventId(): List<CalenderSyncMapping> {
        return realm.where(CalenderSyncMappingRealm::class.java)
            .findAll()
    }

    override fun findEventsAtOrAfter(startDay: CalendarDay): List<Event> {
        return realm
            .where(EventRealm::class.java)
            .greaterThanOrEqualTo("dateRealm", startDay.toDateInt())
            .and()
            .equalTo("deletedRealm", false)
            .findAll()
    }

    override fun startBatchProcessing() {
        isBatchProcessing = true
    }

    /**
     * Posts one event notification with an empty uuid list and batch flag false when didChange;
     * during the batch, every notification carried the batch flag set.
     */
    override fun stopBatchProcessing(source: DatabaseChangeSource, didChange: Boolean) {
        isBatchProcessing = false
        if (didChange) {
            DatabaseChangeNotification.postDataChangedNotification(
                DatabaseObjectType.event,
                source,
                listOf(),
                false,
                context
            )
        }
    }

    /**
     * True when any template or report exists; hasData below checks templates only.
     */
    override fun hasLocalData(): Boolean {
        return realm.where(TemplateRealm::class.java).count() > 0
            || realm.where(ReportRealm::class.java).count() > 0
    }

    override fun deleteSyncInfo() {
        realm.executeTransaction {
            realm.delete(UserRealm::class.java)
            realm.delete(SyncInfoRealm::class.java)
        }
    }

    /**
     * The uuids of non-deleted events from the first of this month on are read before the deletes,
     * since the rows are gone afterwards. Calendar sync tasks and sync mappings are not among the
     * deleted classes and stay.
     */
    override fun deleteLocalData() {
        realm.executeTransaction {
            val today = CalendarDay.fromDate(Date())
            val firstDayOfCurrentMonth = CalendarDay(1, today.month, today.year)
            val uuids = mutableListOf<String>()
            realm.where(EventRealm::class.java)
                .equalTo("deletedRealm", false)
                .greaterThanOrEqualTo("dateRealm", firstDayOfCurrentMonth.toDateInt()).findAll()
                .forEach {
                    uuids.add(it.uuid())
                }

            realm.delete(EventRealm::class.java)
            realm.delete(TemplateRealm::class.java)
            realm.delete(TemplateRotationRealm::class.java)
            realm.delete(ReportRealm::class.java)
            realm.delete(TemplateRotationDayRealm::class.java)
            realm.delete(LocationRealm::class.java)
            realm.delete(BreakRealm::class.java)
            realm.delete(SyncInfoRealm::class.java)
            realm.delete(UserRealm::class.java)
            realm.delete(DeviceRealm::class.java)
            // Broadcast the deleted events from the current month on
            Handler(Looper.getMainLooper()).postDelayed({
                val intent = Intent(Constants.NOTIFICATION_DATA_CHANGED)
                intent.putExtra("type", "event")
                intent.putExtra("source", "user")
                intent.putExtra("isBatchProcessing", false)
                intent.putExtra("uuids", uuids.toTypedArray())
                // The broadcast is posted to the main looper, at least 10 ms later, with the uuids
                // captured above and fixed type, source and batch extras.
                context.sendBroadcast(intent)
            }, 10)
        }
    }

    /**
     * Resets cloud id, in-sync flag and cloud modification time on every event, template, rotation
     * and report, deleted records included, so findForCrudRequest will later treat each one as new
     * and send it as a create.
     */
    override fun removeCloudSyncData() {
        realm.executeTransaction {
            val events = realm.where(EventRealm::class.java).findAll()
            events.forEach { event ->
                event.setCloudIdRealm(null)
                event.setCloudInSyncRealm(false)
                event.setCloudLastModifiedRealm(0.0)
            }
            val templates = realm.where(TemplateRealm::class.java).findAll()
            templates.forEach { template ->
                template.setCloudIdRealm(null)
                template.setCloudInSyncRealm(false)
                template.setCloudLastModifiedRealm(0.0)
            }
            val rotations = realm.where(TemplateRotationRealm::class.java).findAll()
            rotations.forEach { rotation ->
                rotation.setCloudIdRealm(null)
                rotation.setCloudInSyncRealm(false)
                rotation.setCloudLastModifiedRealm(0.0)
            }
            val reports = realm.where(ReportRealm::class.java).findAll()
            reports.forEach { report ->
                report.setCloudIdRealm(null)
                report.setCloudInSyncRealm(false)
                report.setCloudLastModifiedRealm(0.0)
            }
        }
    }

    //
    // Reports
    //

    private fun updateRealmReports(reports: List<Report>, update: (ReportRealm) -> Unit) {
        // Applies update and marks each report modified; needs the caller's transaction.
        val uuids = mutableListOf<String>()
        reports.forEach { report ->
            val r = report as ReportRealm
            update(r)
            updateOnLocalModification(r)
            uuids.add(r.uuid())
        }
    }

    private fun updateRealmReport(report: Report, update: (ReportRealm) -> Unit) {
        updateRealmReports(listOf(report), update)
    }


    /**
     * Creates a report with the next sort order and a title unique among non-deleted reports, then
     * notifies and returns it looked up by uuid.
     */
    override fun createReport(type: ReportType, autoCreated: Boolean): Report {
        var existingReports = realm.where(ReportRealm::class.java)
                .equalTo("deletedRealm", false)
                .findAll()

        var baseTitle = ReportUtil.get(context).titleForReport(type)

        // Highest sortOrder among non-deleted reports, or 0 when there are none; e.g. 0, 3 and 1
        // give 3, so the new report gets 4.
        val sortOrderMax = 0.let() {
            var max = it
            existingReports.forEach {
                if ((it as ReportRealm).sortOrder() > max) {
                    max = it.sortOrder()
                }
            }
            return@let max
        }
        // append a counter until the title is unique, giving up after 100 tries
        val title = 1.let() {
            var index = it
            var uniqueTitle = false
            while (!uniqueTitle && index < 100) {
                uniqueTitle = true
                // return@forEach only skips to the next report and does not end the scan, so later
                // reports are checked against the new title. Example: existing X and X (2) gives X
                // (2) after the first match, X (3) after the second, and a clean pass then keeps X
                // (3).
                existingReports.forEach {
                    if ((it as ReportRealm).title().equals(baseTitle)) {
                        uniqueTitle = false
                        index++
                        baseTitle = ReportUtil.get(context).titleForReport(type) + " ($index)"
                        return@forEach
                    }
                }
            }
            return@let baseTitle
        }
        var report: ReportRealm? = null
        realm.executeTransaction {
            report = it.copyToRealm(ReportRealm())
            // The managed copy is filled and marked modified in the same transaction.
            updateRealmReport(report!!){
                it.sortOrderRealm = sortOrderMax + 1
                it.typeRealm = type.value
                it.titleRealm = title
                it.autoCreatedRealm = autoCreated
                it.configRealm = "{}"
            }
        }

        notifyUserChangedReports(listOf(report!!.uuid()))

        return findReportByUuid(report!!.uuid())!!
    }

    override fun updateReportConfig(report: Report, config: String) {
        realm.executeTransaction {
            updateRealmReport(report) {
                it.configRealm = config
            }
        }
        notifyUserChangedReports(listOf(report.uuid()))
    }

    override fun updateReportTitle(report: Report, title: String) {
        realm.executeTransaction {
            updateRealmReport(report) {
                it.titleRealm = title
            }
        }
        notifyUserChangedReports(listOf(report.uuid()))
    }

    override fun updateReportSkipTemplates(report: Report, skipTemplates: List<String>) {
        realm.executeTransaction {
            updateRealmReport(report) {
                it.skipTemplatesRealm.clear()
                // The skip list is replaced as a whole, not merged.
                it.skipTemplatesRealm.addAll(skipTemplates)
            }
        }
        notifyUserChangedReports(listOf(report.uuid()))
    }

    /**
     * Calls onChange at once with non-deleted reports in sort order, then on every change set,
     * without the modification-id check the other observers use.
     */
    override fun registerReportsObserver(onChange: (reports: List<Report>) -> Unit): DatabaseObserver {
        val results = realm.where(ReportRealm::class.java)
                .equalTo("deletedRealm", false)
                .sort("sortOrderRealm", Sort.ASCENDING).findAll()

        onChange(results)

        val observer = DatabaseObserver()

        results.addChangeListener { updatedResults, changeSet ->
            if (changeSet != null) {
                onChange(updatedResults)
            }
        }

        observer.notificationToken = UUID.randomUUID().toString()
        observers.put(observer.notificationToken!!, results)
        return observer
    }

    /**
     * Calls onChange at once with the report or null, then on every change set; more than one
     * match throws.
     */
    override fun registerReportObserver(report: Report, onChange: (report: Report?) -> Unit): DatabaseObserver {
        val uuid = report.uuid()
        val results = realm.where(ReportRealm::class.java)
                .equalTo("uuidRealm", uuid)
                .and()
                .equalTo("deletedRealm", false)
                .findAll()

        createModificationId(results)

        if (results.size == 0) {
            onChange(null)
        } else if (results.size == 1) {
            onChange(results.get(0))
        } else {
            throw RuntimeException("found ${results.size} Reports for uuid $uuid ")
        }

        val observer = DatabaseObserver()
        results.addChangeListener { updatedResults, changeSet ->
            if (changeSet != null) {
                if (updatedResults.size == 0) {
                    onChange(null)
                } else if (updatedResults.size == 1) {
                    onChange(updatedResults.get(0))
                } else {
                    throw RuntimeException("found ${results.size} Reports for uuid $uuid ")
                }
            }
        }

        observer.notificationToken = UUID.randomUUID().toString()
        observers.put(observer.notificationToken!!, results)
        return observer
    }

    /**
     * Out-of-sync, non-deleted objects that already have a cloud id, across every class in
     * ALL_CLOUD_OBJECTS.
     */
    fun findCloudObjectsForUpdate() : List<CloudObject> {
        val cloudObjects = ArrayList<CloudObject>()
        for (className in Constants.ALL_CLOUD_OBJECTS) {
            realm.where(realmClassForCloudClass(className))
                    .equalTo("deletedRealm", false)
                    .equalTo("cloudInSyncRealm", false)
                    .isNotNull("cloudIdRealm")
                    .findAll()
                    .forEach { cloudObjects.add(it as CloudObject) }
        }
        return cloudObjects
    }

    /**
     * The deleted counterpart: flagged deleted, out of sync and with a cloud id, across the same
     * classes.
     */
    fun findCloudObjectsForDelete() : List<CloudObject> {
        val cloudObjects = ArrayList<CloudObject>()
        for (className in Constants.ALL_CLOUD_OBJECTS) {
            realm.where(realmClassForCloudClass(className))
                    .equalTo("deletedRealm", true)
                    .equalTo("cloudInSyncRealm", false)
                    .isNotNull("cloudIdRealm")
                    .findAll()
                    .forEach { cloudObjects.add(it as CloudObject) }
        }
        return cloudObjects
    }

    override fun findReports(): List<Report> {
        throw NotImplementedError()
    }

    /**
     * Reports known to the cloud stay as emptied deleted records marked modified; others are
     * removed outright. The uuid is read first because a removed row can no longer be read.
     */
    override fun deleteReport(report: Report) {
        val uuid = report.uuid()
        realm.executeTransaction {
            val updateReport = (report as ReportRealm)
            if (updateReport.cloudId() != null) {
                updateReport.deletedRealm = true
                updateReport.titleRealm = ""
                updateReport.configRealm = "{}"
                updateOnLocalModification(updateReport as CloudObjectRealm)
            } else {
                updateReport.deleteFromRealm()
            }
        }
        notifyUserChangedReports(listOf(uuid))
    }

    override fun hasData(): Boolean {
        val result = realm.where(TemplateRealm::class.java).findAll()
        return result.size != 0
    }

    /**
     * locationRealm must not be null or the `!!` throws; all five values are overwritten.
     */
    private fun updateLocationRealm(locationRealm: LocationRealm?, location: Location) {
        locationRealm!!.address1Realm = location.address1()
        locationRealm.address2Realm = location.address2()
        locationRealm.longitudeRealm = location.longitude()
        locationRealm.latitudeRealm = location.latitude()
        locationRealm.viewportRealm = location.viewport()
    }

    /**
     * Builds an unmanaged LocationRealm, or null for a null location; callers copy it into the
     * realm.
     */
    private fun createLocationRealm(location: Location?) : LocationRealm? {
        if (location != null) {
            val locationRealm = LocationRealm()
            updateLocationRealm(locationRealm, location)
            return locationRealm
        }
        return null
    }

    /**
     * The preference is read on every call, so a change affects the next query without
     * re-registering.
     */
    private fun eventSortField(): Array<String> {
        if (Preferences.get(context).sortEventsByTemplate) {
            return eventSortFieldTemplate()
        } else {
            return eventSortFieldTime()
        }
    }

    private fun eventSortOrder(): Array<Sort> {
        if (Preferences.get(context).sortEventsByTemplate) {
            return eventSortTemplateOrder()
        } else {
            return eventSortTimeOrder()
        }
    }

    /**
     * Starts from "0" and appends modificationId of each entry in list order, so reordering
     * changes the id too; an empty list gives "0".
     */
    fun createModificationId(entries: List<CloudObject>): String {
        var modificationId = "0"
        val iterator = entries.listIterator()
        while (iterator.hasNext()) {
            modificationId += modificationId(iterator.next())
        }
        return modificationId
    }

    /**
     * A deleted report keeps its identity and cloud fields; title, config and skip list are
     * emptied and the other fields left as they were.
     */
    private fun updateReport(reportRealm: ReportRealm, report: Report) {
        updateCloudObject(reportRealm as CloudObjectRealm, report as CloudObject)

        if (report.deleted()) {
            reportRealm.titleRealm = ""
            reportRealm.configRealm = "{}"
            reportRealm.skipTemplatesRealm = RealmList()
        } else {
            reportRealm.titleRealm = report.title()
            reportRealm.autoCreatedRealm = report.autoCreated()
            reportRealm.configRealm = report.config()
            reportRealm.skipTemplatesRealm.clear()
            report.skipTemplates().forEach {
                reportRealm.skipTemplatesRealm.add(it)
            }
            reportRealm.sortOrderRealm = report.sortOrder()
            reportRealm.typeRealm = report.type()
        }
    }

    /**
     * Turns the entry into a shift of template: times, all-day, template link, location, alert and
     * breaks all follow the template. Needs an open transaction.
     */
    private fun updateEntryWithTemplateValues(realmEntry: EventRealm, template: Template) {
        realmEntry.startTimeRealm = template.startTime()
        realmEntry.endTimeRealm = template.endTime()
        realmEntry.allDayRealm = template.allDay()
        val templateRealm = template as TemplateRealm
        realmEntry.templateRealm = templateRealm

        // The old location is deleted and a new one built from the template's, so the event never
        // shares the template's LocationRealm.
        if (realmEntry.location() != null) {
            realmEntry.locationRealm!!.deleteFromRealm()
        }
        if (templateRealm.location() != null) {
            realmEntry.locationRealm = realm.copyToRealmOrUpdate(createLocationRealm(templateRealm.location()))
        } else {
            realmEntry.locationRealm = null
        }

        realmEntry.typeRealm = EventType.shift.value

        if (template.alert() != null) {
            realmEntry.alertRealm = template.alert()!!
        } else {
            realmEntry.alertRealm = -1.0
        }
        // -1.0 is stored as the alert when the template has none, then the alert date is derived.
        realmEntry.alertDateRealm = alertDateForAlert(realmEntry)

        // Breaks are replaced completely: old rows deleted, then one new BreakRealm per template
        // break.
        if (!realmEntry.breaksRealm.isEmpty()) {
            realmEntry.breaksRealm.deleteAllFromRealm()
            realmEntry.breaksRealm.clear()
        }

        for (breakObject in templateRealm.breaks()) {
            val realmBreak = realm.copyToRealmOrUpdate(createBreakRealm(breakObject))
            realmEntry.breaksRealm.add(realmBreak)
        }
    }

    /**
     * Copies start, duration and work-time; the uuid is whatever BreakRealm() assigns.
     */
    private fun createBreakRealm(breakObject: Break): BreakRealm {
        val breakRealm = BreakRealm()
        breakRealm.startTimeRealm = breakObject.startTime()
        breakRealm.durationRealm = breakObject.duration()
        breakRealm.workTimeRealm = breakObject.isWorkTime()
        return breakRealm
    }

    override fun close() {
        realm.close()
    }

    /**
     * Groups results by date int for registerRangeObserver. Shifts go under their own date. Events
     * are clipped to startDay..endDay and listed under every date int in that span that forms a
     * valid day, since counting up through integers can pass values that are not days; an event
     * outside the range gives a negative span and no entries.
     */
    fun calendarEntryRangeResult(results: RealmResults<*>, startDay: CalendarDay, endDay: CalendarDay): Map<Int, List<Event>> {
        val resultsMap = mutableMapOf<Int, MutableList<Event>>()
        results.forEach() {
            it as EventRealm
            if (it.typeRealm.equals(EventType.event.value)) {
                // events spanning several days are listed under every valid date int in the clipped range
                var startDate = it.dateRealm;
                if (startDay.toDateInt() > startDate) {
                    startDate = startDay.toDateInt()
                }
                var endDate = it.endDateRealm
                if (endDay.toDateInt() < endDate) {
                    endDate = endDay.toDateInt()
                }
                val range = endDate - startDate + 1
                if (range >= 0) {
                    for (ii in 0 until range) {
                        val expandedStartDate = CalendarDay(startDate + ii)
                        if (expandedStartDate.hasValidFieldsSet()) {
                            var existingList = resultsMap.get(startDate + ii)
                            if (existingList == null) {
                                existingList = mutableListOf<Event>()
                            }
                            existingList.add(it)
                            resultsMap.put(startDate + ii, existingList)
                        }
                    }
                }
            } else {
                var existingList = resultsMap.get(it.date())
                if (existingList == null) {
                    existingList = mutableListOf<Event>()
                }
                existingList.add(it)
                resultsMap.put(it.date(), existingList)
            }
        }
        return resultsMap
    }

    /**
     * Joins "_<day>_<list id>" for each day key in ascending order, skipping empty lists; an empty
     * map gives null and a map with only empty lists gives "". Example: {7: [], 3: [a]} gives
     * "_3_" followed by the list id of [a].
     */
    fun createModificationId(entriesByDay: Map<Int, List<CloudObject>>): String? {
        var modificationId: String? = null
        val sortedKeys = entriesByDay.keys.sorted()
        for (day in sortedKeys) {
            if (modificationId == null) {
                modificationId = ""
            }
            val entries = entriesByDay.get(day)
            if (entries != null && entries.size > 0) {
                modificationId += "_${day}_${createModificationId(entries)}"
            }
        }
        return modificationId
    }

    /**
     * Maps change indexes to date-to-uuid lists using the new results; indexes past the end and
     * plain events are skipped, so only other types such as shifts are reported.
     */
    fun createChangeMap(changeIndexes: IntArray, results: RealmResults<*>): Map<Int, List<String>> {
        val changeMap = mutableMapOf<Int, MutableList<String>>()
        for (changeIndex in changeIndexes) {
            if (results.size > changeIndex) {
                val changeEntry = results.get(changeIndex) as EventRealm?
                if (changeEntry != null && changeEntry.eventType() != EventType.event) {
                    var existingEntries = changeMap.get(changeEntry.date())
                    if (existingEntries == null) {
                        existingEntries = mutableListOf<String>()
                    }
                    existingEntries.add(changeEntry.uuid())
                    changeMap.put(changeEntry.date(), existingEntries)
                }
            }
        }
        return changeMap
    }

    override fun findReportByUuid(uuid: String) : Report? {
        val result = realm.where(ReportRealm::class.java).equalTo("uuidRealm", uuid).findFirst() as ReportRealm?
        return result as Report?
    }

    /**
     * A null rule makes the event non-recurring for the queries here, which test
     * recurrenceRuleRealm for null.
     */
    override fun updateRecurrenceRule(entry: Event, rrule: String?) {
        realm.executeTransaction {
            updateRealmEntry(entry, realm) { realmEntry ->
                realmEntry.recurrenceRuleRealm = rrule
            }
        }
        notifyUserChangedEvents(listOf(entry.uuid()))
    }

    override fun getSyncInfo(): SyncInfo? {
        return realm.where(SyncInfoRealm::class.java).findFirst() as SyncInfo?
    }


    /**
     * Replaces any previous sync info, device and user with new rows linked together; sync status
     * starts as not_active.
     */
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

    /**
     * Marks the objects with CLOUD_ID_POTENTIALLY_ON_SERVER so the next findForCrudRequest sends
     * them as upserts; an empty list returns without a transaction.
     */
    override fun <T : CloudObject> updateAsPotentiallyCloudOnServer(clazz: Class<T>, uuids: List<String>) {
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

    /**
     * For each uploaded uuid the cloud id is set, and in-sync is set only when the
     * localLastModified recorded by findForCrudRequest still matches, so an object edited during
     * the upload stays out of sync and is sent again. Missing objects are only logged.
     */
    override fun updateAfterCloudCreateOrUpdate(clazz: Class<*>, uuids: List<String>, modificationIds: Map<String, Double>) {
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
                    // Any non-null cloud id takes the object out of the create branch of
                    // findForCrudRequest.
                    realmObject.updateCloudIdRealm("1")
                    if (modificationDateReported != null && modificationDateReported == localLastModified) {
                        realmObject.updateCloudInSyncRealm(true)
                    } else {
                        Log.d("object was modified during cloud update - set in sync to false " + realmObject.uuid())
                        realmObject.updateCloudInSyncRealm(false)
                    }
                } else {
                    Log.d("Missing objects for updateAfterCloudUpdate $uuid")
                }
            }
        }
    }

    /**
     * Deleted records stay in the store but are marked in sync, so the delete queries and
     * findForCrudRequest skip them.
     */
    override fun updateAfterCloudDelete(uuids: List<String>?, clazz: Class<*>) {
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
                realmObject.updateCloudInSyncRealm(true)
            }
        }
    }

    /**
     * Calls onInsert only when SyncInfoRealm rows were inserted, as createSyncInfo does.
     */
    override fun registerSyncInfoObserver(onInsert: () -> Unit): DatabaseObserver {
        val observer = DatabaseObserver()

        val results = realm.where(SyncInfoRealm::class.java).findAll()
        results.addChangeListener { _, changeSet ->
            val insertions = changeSet.insertions
            if (insertions.isNotEmpty()) {
                onInsert()
            }
        }

        observer.notificationToken = UUID.randomUUID().toString()
        observers[observer.notificationToken!!] = results
        return observer
    }

    /**
     * Requires an existing SyncInfoRealm, or the cast throws; null arguments leave their fields
     * unchanged.
     */
    override fun updateSyncInfoUser(username: String?, firstName: String?, lastName: String?, country: String?, hasPro: Boolean?) {
        realm.executeTransaction {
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

    /**
     * Does nothing when no sync info exists.
     */
    override fun updateSyncStatus(syncStatus: SyncStatus) {
        realm.executeTransaction {
            val syncInfo = it.where(SyncInfoRealm::class.java).findFirst() as SyncInfoRealm?
            syncInfo?.apply {
                syncStatusRealm = syncStatus.value
            }
        }
    }

    /**
     * Requires an existing DeviceRealm, or the cast throws; null arguments leave their fields
     * unchanged.
     */
    override fun updateDevice(deviceId: String?, locale: String?, appVersion: String?, pushToken: String?) {
        realm.executeTransaction {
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

    /**
     * Emits the first SyncInfoRealm as an unmanaged copy, or null when none exists, each time the
     * results update.
     */
    override fun getUserSyncInfoFlow(): Flow<SyncInfoRealm?> {
        return getRealmFlow(
            realmClass = SyncInfoRealm::class.java,
            queryBlock = { this },
            mapAsync = { result ->
                val items = result.realm.copyFromRealm(result)
                items.firstOrNull() as SyncInfoRealm?
            })
    }


    /**
     * Upgrades older schemas step by step; each step is guarded by oldVersion, so a file at
     * version 1 runs all three steps in order.
     */
    private class DBMigrationHelper(var context: Context) : RealmMigration {
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            // whenever changing Realm Schema - check version and if needed add migrations below
            if (oldVersion < 2) {
                //added recurrence rule support in events
                var schema = realm.schema[EventRealm::class.java.simpleName]
                schema?.addField("recurrenceRuleRealm", String::class.java)
                // Also stores a fixed day in resetSyncUpdateDate.
                Preferences.get(context).resetSyncUpdateDate = CalendarDay(26, 9, 2022).toDateInt()
            }
            if (oldVersion < 3) {
                //renamed location field, added device, user and sync info schemas and moved the account data out of ConfigRealm
                var schema = realm.schema[EventRealm::class.java.simpleName]
                var templateSchema = realm.schema[TemplateRealm::class.java.simpleName]
                // The `!!` assumes both classes exist in the old schema.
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
                // Each old ConfigRealm row with both a user id and an email becomes linked
                // DeviceRealm, UserRealm and SyncInfoRealm rows; the device id is a new random
                // UUID and the locale comes from ViewUtil.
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
                        // The user is created with oldUserId as its primary key value.
                        val userRealmObject = realm.createObject(UserRealm::class.java.simpleName, oldUserId)
                        userRealmObject.setString("usernameRealm", oldUserEmail)
                        val syncInfoObject = realm.createObject(SyncInfoRealm::class.java.simpleName)
                        syncInfoObject.setObject("deviceRealm", deviceRealmObject)
                        syncInfoObject.setObject("userRealm", userRealmObject)
                        syncInfoObject.setString("syncStatusRealm", SyncStatus.not_active.value)
                        // A stored last sync date marks the account as active; without one it
                        // stays not_active.
                        if (oldLastSyncDate != null) {
                            syncInfoObject.setString("lastSyncDateRealm", oldLastSyncDate)
                            syncInfoObject.setString("syncStatusRealm", SyncStatus.active.value)
                        }
                        Preferences.get(context).didParseUserMigration = true
                    }
                }
                // The class is deleted only after transform has moved its data.
                realm.delete("ConfigRealm")
            }
            if (oldVersion < 4) {
                // added has pro
                val userSchema = realm.schema[UserRealm::class.java.simpleName]
                // Added as a primitive boolean, so existing users get false.
                userSchema?.addField("hasPro", Boolean::class.javaPrimitiveType)
            }
        }

        /**
         * Equal for all instances, for the same configuration-equality reason as
         * DBCompactOnLaunch.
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
