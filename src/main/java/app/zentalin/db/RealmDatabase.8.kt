package app.zentalin.db

import android.content.Context
import app.zentalin.Constants
import app.zentalin.model.CalendarDay
import app.zentalin.util.Preferences
import app.zentalin.util.ReportType
import app.zentalin.util.ReportUtil
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort
import java.util.UUID

/**
 * Holds one Realm instance opened at construction; close() releases it, so each instance from
 * get() must be closed by its owner.
 */
class RealmDatabase : Database {

    companion object {
        /**
         * Each call builds a new wrapper that opens its own Realm reference rather than sharing
         * one.
         */
        fun get(context: Context): Database {
            return RealmDatabase(context)
        }
    }

    private var realm: Realm
    private var context : Context
    /**
     * Keeps each observed RealmResults referenced by its token; Realm stops delivering change
     * listeners once the results object is garbage collected.
     */
    private var observers: HashMap<String, RealmResults<*>> = HashMap<String, RealmResults<*>>()

    private constructor (context: Context) {
        logVerbose("init realm")
        this.context = context
        realm = Realm.getDefaultInstance()
    }

    override fun createReport(type: ReportType, autoCreated: Boolean): Report {
        var existingReports = realm.where(ReportRealm::class.java)
                .equalTo("deletedRealm", false)
                .findAll()

        var baseTitle = ReportUtil.get(context).titleForReport(type)

        // Highest sortOrder among non-deleted reports, or 0 when there are none, so the new report
        // goes last; existing orders 1 and 3 give the new report 4.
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
            // With "Hours" and "Hours (2)" present, the first pass moves to "Hours (2)", the next
            // pass to "Hours (3)", which is returned once a full pass finds no match.
            while (!uniqueTitle && index < 100) {
                uniqueTitle = true
                existingReports.forEach {
                    if ((it as ReportRealm).title().equals(baseTitle)) {
                        uniqueTitle = false
                        index++
                        baseTitle = ReportUtil.get(context).titleForReport(type) + " ($index)"
                        // Only ends this element's lambda; the remaining elements are compared
                        // against the new candidate, and the while loop rescans from the start.
                        return@forEach
                    }
                }
            }
            return@let baseTitle
        }
        var report: ReportRealm? = null
        realm.executeTransaction {
            report = it.copyToRealm(ReportRealm())
            updateRealmReport(report!!){
                it.sortOrderRealm = sortOrderMax + 1
                it.typeRealm = type.value
                it.titleRealm = title
                it.autoCreatedRealm = autoCreated
                it.configRealm = "{}"
            }
        }

        // Listeners are notified only after the transaction has committed.
        notifyUserChangedReports(listOf(report!!.uuid()))

        // Returns the report as found by a fresh uuid query rather than the object created inside
        // the transaction.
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
                it.skipTemplatesRealm.addAll(skipTemplates)
            }
        }
        notifyUserChangedReports(listOf(report.uuid()))
    }

    override fun registerReportsObserver(onChange: (reports: List<Report>) -> Unit): DatabaseObserver {
        val results = realm.where(ReportRealm::class.java)
                .equalTo("deletedRealm", false)
                .sort("sortOrderRealm", Sort.ASCENDING).findAll()

        // The current state is delivered synchronously before the listener is attached, so callers
        // get data immediately.
        onChange(results)

        val observer = DatabaseObserver()

        results.addChangeListener { updatedResults, changeSet ->
            if (changeSet != null) {
                onChange(updatedResults)
            }
        }

        // A random token keys the results in observers, which keeps them referenced while
        // registered.
        observer.notificationToken = UUID.randomUUID().toString()
        observers.put(observer.notificationToken!!, results)
        return observer
    }

    override fun registerReportObserver(report: Report, onChange: (report: Report?) -> Unit): DatabaseObserver {
        val uuid = report.uuid()
        val results = realm.where(ReportRealm::class.java)
                .equalTo("uuidRealm", uuid)
                .and()
                .equalTo("deletedRealm", false)
                .findAll()

        createModificationId(results)

        // Zero matches means the report is deleted or absent and is reported as null; more than
        // one match for a uuid throws.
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
     * Objects with a cloud id that are not deleted and not in sync; objects never given a cloud id
     * are excluded.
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
     * Deleted objects that still have a cloud id and are not in sync, i.e. tombstones awaiting
     * removal on the cloud side.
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

    override fun deleteReport(report: Report) {
        // Read before the transaction because deleteFromRealm invalidates the object.
        val uuid = report.uuid()
        realm.executeTransaction {
            val updateReport = (report as ReportRealm)
            // A report with a cloud id is kept as a tombstone with its content cleared so sync can
            // pick it up; one never given a cloud id is removed outright.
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

    /**
     * Only templates count as data; reports and events are not checked.
     */
    override fun hasData(): Boolean {
        val result = realm.where(TemplateRealm::class.java).findAll()
        return result.size != 0
    }

    private fun updateLocationRealm(locationRealm: LocationRealm?, location: Location) {
        // locationRealm must be non-null; a null argument throws here.
        locationRealm!!.address1Realm = location.address1()
        locationRealm.address2Realm = location.address2()
        locationRealm.longitudeRealm = location.longitude()
        locationRealm.latitudeRealm = location.latitude()
        locationRealm.viewportRealm = location.viewport()
    }

    private fun createLocationRealm(location: Location?) : LocationRealm? {
        if (location != null) {
            val locationRealm = LocationRealm()
            updateLocationRealm(locationRealm, location)
            return locationRealm
        }
        return null
    }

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
     * Concatenates per-entry ids in list order after a leading "0", so an empty list gives "0" and
     * reordering entries changes the id.
     */
    fun createModificationId(entries: List<CloudObject>): String {
        var modificationId = "0"
        val iterator = entries.listIterator()
        while (iterator.hasNext()) {
            modificationId += modificationId(iterator.next())
        }
        return modificationId
    }

    private fun updateReport(reportRealm: ReportRealm, report: Report) {
        updateCloudObject(reportRealm as CloudObjectRealm, report as CloudObject)

        // A deleted report keeps its sortOrder, type and autoCreated values; only its content is
        // cleared.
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
     * Deletes and copies objects, so it must run inside a write transaction.
     */
    private fun updateEntryWithTemplateValues(realmEntry: EventRealm, template: Template) {
        realmEntry.startTimeRealm = template.startTime()
        realmEntry.endTimeRealm = template.endTime()
        realmEntry.allDayRealm = template.allDay()
        val templateRealm = template as TemplateRealm
        realmEntry.templateRealm = templateRealm

        // The old location is deleted rather than just unlinked, so replacing it leaves no orphan
        // row.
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
            // -1.0 stands for no alert; alertDate is computed after this, so the order of these
            // steps matters.
            realmEntry.alertRealm = -1.0
        }
        realmEntry.alertDateRealm = alertDateForAlert(realmEntry)

        // The old breaks are deleted from Realm before the list is refilled from the template.
        if (!realmEntry.breaksRealm.isEmpty()) {
            realmEntry.breaksRealm.deleteAllFromRealm()
            realmEntry.breaksRealm.clear()
        }

        for (breakObject in templateRealm.breaks()) {
            val realmBreak = realm.copyToRealmOrUpdate(createBreakRealm(breakObject))
            realmEntry.breaksRealm.add(realmBreak)
        }
    }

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
     * Non-event entries are keyed by their own date without clipping; multi-day events are clipped
     * to the requested range and added under each day in it.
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
                // When the clipped start lies past the clipped end, range drops below zero and the
                // event is left out.
                if (range >= 0) {
                    for (ii in 0..range) {
                        val expandedStartDate = CalendarDay(startDate + ii)
                        // Stepped ints that do not form a valid CalendarDay are skipped.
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
     * Returns null for an empty map, "" when every day's list is empty, otherwise "_day_id" per
     * day in ascending day order; one day 5 with one entry gives "_5_0" plus that entry's id.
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
     * Indexes beyond the current results size are ignored, and multi-day events are left out; the
     * remaining uuids are grouped by date.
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
        // No deletedRealm filter, so tombstoned reports are found too.
        val result = realm.where(ReportRealm::class.java).equalTo("uuidRealm", uuid).findFirst() as ReportRealm?
        return result as Report?
    }

    override fun updateRecurrenceRule(entry: Event, rrule: String?) {
        realm.executeTransaction {
            updateRealmEntry(entry, realm) { realmEntry ->
                realmEntry.recurrenceRuleRealm = rrule
            }
        }
        // Notifies only after the transaction has committed.
        notifyUserChangedEvents(listOf(entry.uuid()))
    }

    override fun getSyncInfo(): SyncInfo? {
        // The first SyncInfo row, or null when none exists.
        return realm.where(SyncInfoRealm::class.java).findFirst() as SyncInfo?
    }
}
