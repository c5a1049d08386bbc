package app.zentalin.db

import android.content.Context
import app.zentalin.cloud.SpringCloudService
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.RecurrenceUtil
import app.zentalin.util.TimeInterval
import io.realm.Realm
import io.realm.Sort

class RealmDatabase(private var context: Context, private var realm: Realm, private val logDbLifecycle: Boolean) : Database {

    ///////////////////////////////////////////////////////////
    // Entry helper
    ///////////////////////////////////////////////////////////

    override fun deleteEvents(events: List<Event>) {
        // The uuids are collected inside the transaction, but listeners are notified only after it
        // has committed.
        var eventUuids: List<String> = emptyList()
        realm.executeTransaction {
            eventUuids = deleteEventsWithoutTransaction(events)
        }
        notifyUserChangedEvents(eventUuids)
    }

    /**
     * This must run inside an open transaction. It returns the uuid of every event passed in,
     * whether it was hard-deleted or tombstoned. Any event that is not an EventRealm fails the
     * cast.
     */
    private fun deleteEventsWithoutTransaction(events: List<Event>): List<String> {
        val eventUuids = ArrayList<String>()
        events.forEach { entry ->
            val entryRealm = entry as EventRealm
            // The uuid is read before any deletion, because a deleted Realm object can no longer
            // be accessed.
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

    override fun updateLocation(event: Event, address1: String?, address2: String?, latitude: Double, longitude: Double, viewport: Double) {
        realm.executeTransaction {
            updateRealmEntry(event, realm, { eventRealm ->
                var locationRealm = eventRealm.locationRealm

                // A null or empty address1 removes the location entirely, and the coordinates
                // passed in are then ignored.
                if (address1 != null && address1.isNotEmpty()) {
                    if (locationRealm == null) {
                        locationRealm = LocationRealm()
                    }

                    locationRealm.address1Realm = address1
                    locationRealm.address2Realm = address2
                    locationRealm.latitudeRealm = latitude
                    locationRealm.longitudeRealm = longitude
                    locationRealm.viewportRealm = viewport
                    // A new LocationRealm is still unmanaged, so it has to pass through
                    // copyToRealmOrUpdate before the event can link to it.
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

    override fun updateLastSynced(lastSynced: String) {
        realm.executeTransaction {
            // When no SyncInfoRealm row exists, the date is not stored and lastSynced() keeps
            // returning null.
            realm.where(SyncInfoRealm::class.java).findFirst()?.let {
                it.lastSyncDateRealm = lastSynced
            }
        }
    }

    /**
     * This must run inside an open transaction, because copyToRealm requires one. A report unknown
     * locally is created from its uuid alone, and updateReport then fills in the rest.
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
        // Both bounds are inclusive and apply to the start date only. A shift that starts before
        // startDay is excluded even if it runs into the range.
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

    override fun findEventsFor(day: CalendarDay, sorted: Boolean): List<Event> {
        val dateInt = day.toDateInt()

        var estimate = realm.where(EventRealm::class.java)
        val preferences = Preferences.holder.get(context)

        // When the preference is set, only shifts are returned, and the recurring-event pass below
        // is skipped as well.
        if (preferences.calendarSkipZentalin) {
            estimate = estimate.equalTo(EventRealm::dateRealm.name, dateInt)
                    .and()
                    .equalTo(EventRealm::deletedRealm.name, false)
                    .and()
                    .equalTo(EventRealm::typeRealm.name, EventType.shift.value)
        } else {
            // A shift matches only on its start date. A non-recurring event matches on every day
            // from dateRealm through endDateRealm inclusive.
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

        // Recurring events are appended after the query results. Even when sorted is true, the
        // combined list is not ordered across the two groups.
        if (!preferences.calendarSkipZentalin) {
            // now gather recurring events - that is not possible directly with realm, so we need to filter ourselves
            val recurrenceFiltered = ArrayList<Event>()
            // These are candidates only: recurring events starting on or before the day, with
            // endDateRealm ignored. filterResults decides whether each one actually occurs on the
            // day.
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
     * Deleted and archived templates are excluded. Duplicate colors are kept.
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
     * The detached copy is unmanaged. It can be read after the Realm closes and changed outside a
     * transaction, but changes to it are not persisted.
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

    /**
     * Archived templates are included here, and only deleted ones are left out.
     */
    override fun loadTemplates(): List<Template> {
        return realm.where(TemplateRealm::class.java)
                .equalTo(TemplateRealm::deletedRealm.name, false)
                .sort(templateSortField(), templateSortOrder())
                .findAll()
    }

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
        realm.executeTransaction {
            updateRealmTemplate(template, realm, { templateRealm ->
                templateRealm.archivedRealm = archived
            })
        }
    }

    override fun updateTemplateSortOrder(templates: List<Template>) {
        realm.executeTransaction {
            var sortOrder = 1
            updateRealmTemplates(templates, realm, { templateRealm ->
                templateRealm.sortOrderRealm = sortOrder
                sortOrder++
            })
        }
    }

    override fun updateTemplate(templateToUpdate: Template, transientTemplate: Template) {
        realm.executeTransaction {
            updateRealmTemplates(listOf(templateToUpdate), realm, { templateRealm ->
                updateTemplateInternal(templateRealm, transientTemplate)
            })
        }
    }

    override fun updateTemplateRotation(rotation: TemplateRotation, title: String, rotationDays: List<TemplateRotationDay>, days: Int) {
        updateRealmTemplateRotation(rotation as TemplateRotationRealm, realm, { templateRotationRealm ->
            val rotationRealm = rotation as TemplateRotationRealm
            rotationRealm.titleRealm = title
            rotationRealm.daysRealm = days
            // The old days are removed and rebuilt from rotationDays. An empty list leaves the
            // rotation with no days.
            templateRotationRealm.templateDaysRealm.deleteAllFromRealm()
            rotationDays.forEach {
                val templateDayRealm = TemplateRotationDayRealm()
                templateDayRealm.dayRealm = it.day()
                templateDayRealm.templateIdsRealm.addAll(it.templateIds())
                templateRotationRealm.templateDaysRealm.add(realm.copyToRealm(templateDayRealm))
            }
        })
    }

    override fun updateTemplateRotationSortOrder(templateRotations: List<TemplateRotation>) {
        var sortOrder = 1
        updateRealmTemplateRotations(templateRotations, realm, { templateRotationRealm ->
            templateRotationRealm.sortOrderRealm = sortOrder
            sortOrder++
        })
    }

    override fun createTemplateRotation(title: String, rotationDays: List<TemplateRotationDay>, days: Int) {
        updateRealmTemplateRotation(TemplateRotationRealm(), realm, { templateRotationRealm ->
            val existingResults = realm.where(TemplateRotationRealm::class.java)
                    .equalTo(TemplateRotationRealm::deletedRealm.name, false)
                    .sort(TemplateRotationRealm::sortOrderRealm.name, Sort.DESCENDING)
                    .findAll()

            // New rotations go after the highest sort order among non-deleted rotations. For
            // example, existing orders 1, 2 and 5 give the new rotation 6. With no rotations it
            // gets 1.
            val maxSortOrder = when {
                existingResults.isNotEmpty() -> existingResults[0]?.sortOrder() ?: 0
                else -> 0
            }

            templateRotationRealm.titleRealm = title
            templateRotationRealm.daysRealm = days
            templateRotationRealm.sortOrderRealm = maxSortOrder + 1

            rotationDays.forEach {
                // Each day is made managed first and filled afterwards. The rotation itself stays
                // unmanaged until copyToRealm at the end, where it links to these already-managed
                // days.
                val templateDayRealm = realm.copyToRealm(TemplateRotationDayRealm())
                templateDayRealm.dayRealm = it.day()
                templateDayRealm.templateIdsRealm.addAll(it.templateIds())
                templateRotationRealm.templateDaysRealm.add(templateDayRealm)
            }

            realm.copyToRealm(templateRotationRealm)
        })
    }

    /**
     * Templates are only ever marked deleted here and never removed from the Realm.
     */
    override fun deleteTemplate(template: Template) {
        realm.executeTransaction {
            updateRealmTemplate(template as TemplateRealm, realm, { templateRealm ->
                // just delete
                templateRealm.deletedRealm = true
            })
        }
    }

    override fun deleteTemplateRotation(rotation: TemplateRotation) {
        // The uuid is captured first, because the hard-delete branch invalidates the object before
        // notification.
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
        val deletableEvents = ArrayList<Event>()
        var shiftToReuse: Event? = null

        // times from template
        val startTimeFromTemplate = template.startTime()
        val endTimeFromTemplate = template.endTime()

        // start/end times that will be set on created or updated
        val effectiveStartDoubleValue = startTime?.value ?: startTimeFromTemplate
        val effectiveEndDoubleValue = endTime?.value ?: endTimeFromTemplate

        for (eventOnDate in shiftsOnDate) {
            // we add all events to a list and filter them
            // separating the effective event and the events that need to be cleared
            if (eventOnDate.templateId() == template.uuid() && shiftToReuse == null) {
                shiftToReuse = eventOnDate
            } else {
                toBeDeletedEvents.add(eventOnDate)
            }
        }

        var currentShiftIsTouched = false
        if (shiftToReuse != null) {
            // Start and end times are compared as doubles with exact equality.
            currentShiftIsTouched = (shiftToReuse.startTime() != effectiveStartDoubleValue
                    || shiftToReuse.endTime() != effectiveEndDoubleValue)
        } else {
            // nothing to do - for simplicity
            shiftToReuse = null
        }

        // This makes the call a toggle. If the template's shift is the only shift on the day and
        // its times are unchanged, it gets deleted and the call returns null. If other shifts
        // exist, only those others are queued for deletion and the template's shift is kept.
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
            updateStartEndTimes(shiftToReuse!!, effectiveStartDoubleValue, effectiveEndDoubleValue)
            createdOrModified = shiftToReuse
        } else if (deletableEvents.size > 0) {
            // delete the collected shifts
            deleteEvents(deletableEvents)
        } else {
            // otherwise create a new shift from the template
            createdOrModified = createShiftWithTemplate(day, template, startTime, endTime)
        }

        // The result is null whenever the call deleted shifts instead of creating or updating one.
        return createdOrModified

    }

}
