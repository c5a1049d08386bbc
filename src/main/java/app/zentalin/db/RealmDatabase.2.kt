package app.zentalin.db

import android.content.Context
import android.os.Looper
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.RecurrenceUtil
import app.zentalin.util.TimeInterval
import io.realm.CompactOnLaunchCallback
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import io.realm.kotlin.toFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import java.util.Date
import kotlin.io.use
import kotlin.math.roundToInt

class RealmDatabase(context: Context) : Database {

    companion object {
        val MAX_SIZE = 20
    }

    private class DBCompactOnLaunch : CompactOnLaunchCallback {
        // Compact once the file is larger than MAX_SIZE MB and less than 70% of it is in use
        override fun shouldCompact(totalBytes: Long, usedBytes: Long): Boolean {
            val maxSize = 1024 * 1024 * MAX_SIZE

            // The ratio is computed as a Double so the integer byte counts are not truncated to 0.
            // MAX_SIZE 20 gives a threshold of 20,971,520 bytes. A 30 MB file with 18 MB used has
            // a ratio of 0.6, so it compacts. A 30 MB file with 25 MB used does not.
            val shouldCompact = totalBytes > maxSize && ((usedBytes / totalBytes.toDouble()) < 0.7)
            // Rounds to two decimals for the log, e.g. 31,457,280 bytes prints as 30.0 MB.
            Log.d("Realm db size ${(totalBytes / 1024.0 / 1024.0 * 100).roundToInt() / 100.0f} MB shouldCompact: $shouldCompact")

            return shouldCompact
        }

        /**
         * Every instance compares equal, so two configurations built with separate callback
         * instances still compare equal.
         */
        override fun hashCode(): Int {
            return DBCompactOnLaunch::class.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            if (other == null) return false

            return other is DBCompactOnLaunch
        }
    }

    var isBatchProcessing: Boolean = false
    var context: Context = context
    var realm: Realm
    private var observers: HashMap<String, RealmResults<*>>


    init {
        Realm.init(context)
        realm = Realm.getInstance(
            RealmConfiguration.Builder()
                .name("Zentalin")
                .migration(DBMigrationHelper(context))
                .schemaVersion(4)
                .compactOnLaunch(DBCompactOnLaunch())
                .allowWritesOnUiThread(true)
                .build()
        )
        // A Realm on a thread without a looper is not refreshed automatically, so it is brought up
        // to the latest state here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            realm.refresh()
        }

        this.observers = HashMap()
    }

    /**
     * Each field array pairs index by index with its Sort array and must stay the same length.
     * This variant orders by the template's sortOrder before allDay and start time.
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
     * Here allDay and start time come before the template's sortOrder. allDay is DESCENDING in
     * both variants, so all-day events (true) come before timed ones.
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
     * One-off events need a future alert date. Recurring events dated today or earlier are
     * expanded over the next four months. The limit is applied to one-off events before merging
     * and again after sorting.
     */
    fun findAlertEvents(limit: Int): List<Event> {
        // An alert of -1.0 means the event has no alert
        val query = realm.where(EventRealm::class.java)
        query.greaterThan("alertDateRealm", Date())
        query.and()
        query.notEqualTo("alertRealm", -1.0)

        // The same key is prepended to both arrays, so alert date becomes the primary sort and the
        // indexes stay aligned.
        val sortField =
            (arrayOf<String>("alertDateRealm") + eventSortField()).toMutableList()
        val sortOrder =
            (arrayOf<Sort>(Sort.ASCENDING) + eventSortOrder()).toMutableList()
        val events = query.sort(sortField.toTypedArray(), sortOrder.toTypedArray()).findAll()

        var hasRecurrentEvents = false
        var recurrentEvents: MutableList<Event> = mutableListOf()
        val from = CalendarDay.fromDate(Date())
        val to = from.calendarDayByAddingMonth(4)
        val queryRecurrent = realm.where(EventRealm::class.java)
        queryRecurrent.notEqualTo("alertRealm", -1.0)
        queryRecurrent.and()
        queryRecurrent.isNotNull("recurrenceRuleRealm")
        queryRecurrent.and()
        queryRecurrent.lessThanOrEqualTo("dateRealm", from.toDateInt())
        val recurrentEventRealm =
            queryRecurrent.sort(sortField.toTypedArray(), sortOrder.toTypedArray()).findAll()

        for (ev in recurrentEventRealm) {
            val newRecurrentEvents =
                RecurrenceUtil.get(context).eventsBetween(from, to, ev as EventRealm)
            for (newRecurrentEvent in newRecurrentEvents) {
                hasRecurrentEvents = true
                recurrentEvents.add(newRecurrentEvent)
            }
        }

        var index = 0
        for (event in events) {
            if (index >= limit) {
                break
            }

            recurrentEvents.add(event as EventRealm)
            index++
        }

        // If expansion produced nothing, the one-off list is returned unchanged, already sorted by
        // alert date by the query.
        if (hasRecurrentEvents) {
            val currentDate = Date()
            // Expanded occurrences can have alerts already in the past, so every entry is checked
            // against the current time.
            recurrentEvents = recurrentEvents.filter {
                val alertDate = alertDateForAlert(it)
                alertDate != null && alertDate.after(currentDate)
            }.toMutableList()
            if (recurrentEvents.size > 1) {
                recurrentEvents.sortBy { alertDateForAlert(it) }
            }
            recurrentEvents = recurrentEvents.take(limit).toMutableList()
        }

        return recurrentEvents
    }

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

    fun templatesChanged(
        templateIds: List<String>,
        templateTitleChangesIds: List<String>,
        source: DatabaseChangeSource
    ) {
        val dataItems: MutableMap<DatabaseObjectType, List<String>> = HashMap()
        val objectTypes: MutableList<DatabaseObjectType> = mutableListOf()

        val templateCalender = CalendarDay.fromDate(Date())
        // Starts at the first day of the current month, e.g. on the 17th, events from the 1st
        // onward count.
        val monthStartCalendar = CalendarDay(1, templateCalender.month, templateCalender.year)

        objectTypes.add(DatabaseObjectType.template)
        dataItems[DatabaseObjectType.template] = templateIds

        // Event uuids are collected and an event notification posted only when a template title
        // changed.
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

    fun <T : RealmModel, R : Any> getRealmFlow(
        realmClass: Class<T>,
        queryBlock: RealmQuery<T>.() -> RealmQuery<T>,
        mapAsync: (RealmResults<*>) -> R
    ): Flow<R> {
        this.realm.use {
            val query = realm.where(realmClass).queryBlock()
            val results = query.findAllAsync()
            // flowOn affects only the operators before it. toFlow runs on Main, which has a looper
            // for async results, and the mapping runs on Default.
            return results.toFlow()
                .flowOn(Dispatchers.Main)
                .map { mapAsync(it) }
                .flowOn(Dispatchers.Default)
        }
    }

    override fun createTemplate(transientTemplate: Template) {
        val newTemplate = arrayListOf<Template>(TemplateRealm())
        // updateRealmTemplates opens no transaction itself, so it must run inside one, as here.
        this.realm.executeTransaction {
            updateRealmTemplates(newTemplate, realm) { template ->
                updateTemplateInternal(template, transientTemplate)

                val templates = realm.where(TemplateRealm::class.java)
                    .sort("sortOrderRealm", Sort.DESCENDING)
                    .findAll()
                // The new template goes after the current highest sortOrder. With no templates the
                // first one gets 1. This overrides the sortOrder copied from transientTemplate.
                val sortOrder = if (templates.isNotEmpty()) {
                    templates[0]!!.sortOrder()
                } else {
                    0
                }
                template.createdRealm = Date()
                template.sortOrderRealm = sortOrder + 1

                // The object is copied into the Realm only after all fields are set, since it is
                // still unmanaged up to here.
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

    private fun updateRealmTemplates(
        templates: List<Template>,
        realm: Realm,
        update: ((TemplateRealm) -> Unit)
    ) {
        val changedTemplateNames: MutableList<String> = arrayListOf(String())
        val templateUUIDs: MutableList<String> = arrayListOf(String())

        for (template in templates) {
            val templateRealm = template as TemplateRealm
            var oldTemplateName: String? = null
            // The old title is taken only from managed objects with a stored title, so a newly
            // created template never counts as a title change.
            if (template.isManaged && template.titleRealm != null) {
                oldTemplateName = template.title()
            }

            update(template)

            if (oldTemplateName != null && oldTemplateName != template.title()) {
                changedTemplateNames.add(template.uuid())
            }
            templateUUIDs.add(template.uuid())

            // A deleted template also removes its location and break objects, which requires the
            // caller's open transaction.
            if (template.deleted()) {
                if (template.locationRealm != null) {
                    template.locationRealm!!.deleteFromRealm()
                }
                template.breaksRealm.deleteAllFromRealm()
            }
            updateOnLocalModification(templateRealm)
        }

        // The notification is posted while the caller's transaction is still open.
        templatesChanged(templateUUIDs, changedTemplateNames, DatabaseChangeSource.user)
    }

    private fun updateRealmTemplateRotation(
        rotation: TemplateRotation,
        realm: Realm,
        update: ((TemplateRotationRealm) -> Unit)
    ) {
        updateRealmTemplateRotations(listOf(rotation), realm, update)
    }

    private fun updateRealmTemplateRotations(
        rotations: List<TemplateRotation>,
        realm: Realm,
        update: ((TemplateRotationRealm) -> Unit)
    ) {
        val changedRotationUUIDs: MutableList<String> = arrayListOf(String())
        // This opens its own transaction, so callers must not already be in one, because Realm
        // rejects nested transactions. Notification follows only after commit.
        realm.executeTransaction {
            for (rotation in rotations) {
                val rotationRealm = rotation as TemplateRotationRealm

                update(rotationRealm)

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

    private fun updateRealmEntry(
        entry: Event,
        realm: Realm,
        update: ((EventRealm) -> Unit)
    ) {
        // Callers must pass a managed EventRealm inside an open transaction, since the fields are
        // written directly.
        val entryRealm = entry as EventRealm

        update(entryRealm)
        updateOnLocalModification(entryRealm)
    }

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
        // Clearing the in-sync flag and stamping the local modification time marks the object for
        // upload on the next sync.
        cloudObject.updateCloudInSyncRealm(false)
        cloudObject.updateLocalLastModifiedRealm(TimeInterval(Date()).value)
    }

    private fun updateCloudObject(realmObject: CloudObjectRealm, cloudObject: CloudObject) {
        // The uuid is written only when it differs, avoiding a needless write to that field.
        if (realmObject.uuid() != cloudObject.uuid()) {
            realmObject.updateUuidRealm(cloudObject.uuid())
        }
        realmObject.updateCloudIdRealm(cloudObject.cloudId())
        realmObject.updateDeletedRealm(cloudObject.deleted())
        realmObject.updateCloudLastModifiedRealm(cloudObject.cloudLastModified())
    }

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
}
