package app.zentalin.db

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.zentalin.Constants
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.calUtil
import io.realm.Realm
import io.realm.Sort
import java.util.Date

class RealmDatabase : Database {

    // MARK: Initialization

    private var isBatchProcessing = false
    private var context: Context
    /**
     * Realm instances are confined to the thread that opened them, so this database object is used
     * from that thread only.
     */
    private var realm: Realm

    constructor(context: Context, realm: Realm) {
        this.context = context
        this.realm = realm
    }

    //
    // Paste and template rotation
    //

    override fun createTempRotationFrom(start: CalendarDay, end: CalendarDay): TemplateRotation {
        return TemplateRotationDummy()
    }

    override fun createPasteItemFrom(start: CalendarDay, end: CalendarDay): PasteItem {
        val item = PasteItem()
        val dayDistance = calUtil(context).dayDistance(start, end)
        // The day count is inclusive of both ends. For example, a start of the 1st and an end of
        // the 3rd gives a distance of 2 and 3 days.
        item.days = dayDistance + 1
        for (i in 0..dayDistance + 2) {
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

    override fun applyPaste(startDay: CalendarDay, pasteItem: PasteItem, deleteExisting: Boolean) {
        val uuids = mutableListOf<String>()
        // Deletions and inserts share one transaction, so a failure while pasting leaves the
        // existing events untouched. The collected uuids cover both removed and newly created
        // events.
        realm.executeTransaction {
            if (deleteExisting) {
                // The cleared range covers the pasted length, so days 0..days-1 from startDay. For
                // example, a 3-day item pasted on the 10th clears the 10th to the 12th.
                uuids.addAll(deleteEventsWithoutTransaction(
                    shiftsBetween(startDay, startDay.calendarDayByAdding(pasteItem.days - 1))))
            }
            val days = pasteItem.days
            for (i in 0 until days) {
                val day = startDay.calendarDayByAdding(i)
                val dayIndex = i % days
                val pasteDay = pasteItem.pasteItemDays.firstOrNull { candidate -> candidate.day == dayIndex }
                if (pasteDay != null) {
                    for (dummy in pasteDay.evetns) {
                        val template = findTemplateByUuid(dummy.templateId())
                        // A paste entry whose template no longer exists is skipped without
                        // creating an event.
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
                                // -1.0 marks "no alert", and the alert date is cleared with it.
                                entry.alertRealm = -1.0
                                entry.alertDateRealm = null
                            } else {
                                entry.alertRealm = alert
                                // This runs only after the date, times and all-day flag are set on
                                // the entry it is given.
                                entry.alertDateRealm = alertDateForAlert(entry)
                            }
                            if (dummy.location() != null) {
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
        // Listeners are notified only after the transaction has committed.
        notifyUserChangedEvents(uuids)
    }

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
            // The range is inclusive, so startDay == endDay still applies one day.
            val days = calUtil(context).dayDistance(startDay, endDay) + 1
            for (i in 0 until days) {
                val day = startDay.calendarDayByAdding(i)
                // The rotation repeats over the range. With a 7-day rotation, i = 9 maps to
                // rotation day 2. A rotation reporting 0 days throws ArithmeticException here.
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
                            // Without a prior range delete, only events of the same template on
                            // that day are replaced. Other shifts on the day stay.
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

    override fun createSyncMapping(event: Event, calendarTitle: String?): CalenderSyncMapping {
        // The object is filled while unmanaged, then swapped for the managed copy from
        // copyToRealm. The caller receives the stored instance, not the detached one.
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
            // The mapping must be a managed CalenderSyncMappingRealm. Any other implementation
            // fails the cast, and managed fields may only be written inside a transaction.
            mapping as CalenderSyncMappingRealm
            mapping.calendarEntryDateRealm = event.date()
            mapping.calendarEntryTitleRealm = event.title()
            mapping.calendarEntryStartTimeRealm = event.startTime()
            mapping.calendarEntryEndTimeRealm = event.endTime()
            mapping.calendarEntryAllDayRealm = event.allDay()
            mapping.calendarEntryCalendarNameRealm = calendarTitle
        }
    }

    override fun findNextCalendarSyncTask(): CalendarSyncTask? {
        // Oldest task first, or null when the queue is empty.
        return realm.where(CalendarSyncTaskRealm::class.java)
            .sort("createdRealm", Sort.ASCENDING).findFirst()
    }

    override fun countCalendarSyncTasks(): Long {
        return realm.where(CalendarSyncTaskRealm::class.java).count()
    }

    override fun findEventByUuid(uuid: String): Event? {
        // Unlike countEvents and findEventsAtOrAfter, this does not filter on deletedRealm, so
        // soft-deleted events are returned too.
        return realm.where(EventRealm::class.java)
            .equalTo("uuidRealm", uuid)
            .findFirst()
    }

    override fun findEventByUuid(uuid: String, sourceDay: CalendarDay?): Event? {
        // sourceDay does not affect the lookup here; the uuid alone decides.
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

    override fun stopBatchProcessing(source: DatabaseChangeSource, didChange: Boolean) {
        isBatchProcessing = false
        if (didChange) {
            // A batch ends with one notification carrying an empty uuid list, and only when
            // something changed.
            DatabaseChangeNotification.postDataChangedNotification(
                DatabaseObjectType.event,
                source,
                listOf(),
                false,
                context
            )
        }
    }

    override fun hasLocalData(): Boolean {
        // Only templates and reports count as local data; events alone give false.
        return realm.where(TemplateRealm::class.java).count() > 0
            || realm.where(ReportRealm::class.java).count() > 0
    }

    override fun deleteSyncInfo() {
        realm.executeTransaction {
            realm.delete(UserRealm::class.java)
            realm.delete(SyncInfoRealm::class.java)
        }
    }

    override fun deleteLocalData() {
        realm.executeTransaction {
            // For example, on the 17th of a month, this collects non-deleted events dated on or
            // after the 1st of that month.
            val today = CalendarDay.fromDate(Date())
            val firstDayOfCurrentMonth = CalendarDay(1, today.month, today.year)
            val uuids = mutableListOf<String>()
            // The uuids are read before the deletes below, since the deleted objects can no longer
            // be read afterwards.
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
                context.sendBroadcast(intent)
            }, 10)
        }
    }

    override fun removeCloudSyncData() {
        // Only the cloud bookkeeping is reset: id cleared, marked out of sync, last-modified set
        // to 0. The local events, templates, rotations and reports stay.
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
}
