package app.zentalin.db

import app.zentalin.Constants
import app.zentalin.model.CalendarDay
import app.zentalin.rest.CloudObjectCrudRequest
import app.zentalin.util.Log
import app.zentalin.util.TimeInterval
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmResults
import java.util.UUID

class RealmDatabase : Database {

    companion object {
    }

    private lateinit var realm: Realm
    var observers: HashMap<String, RealmResults<*>> = HashMap()

    override fun registerTemplatesObserver(archived: Boolean?, notifyInitial: Boolean, onChange: (elements: List<Template>) -> Unit): DatabaseObserver {
        var query = realm
            .where(TemplateRealm::class.java)
        // archived == null returns archived and unarchived templates alike; deleted ones are
        // always excluded.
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
        // Snapshot taken after the initial call. The listener calls onChange only when the id of
        // the new results differs from this one, and then stores the new id.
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
        // Keeping the results in this map keeps them reachable, so Realm keeps delivering to the
        // listener; the random token is the key.
        observers[observer.notificationToken!!] = elements
        return observer
    }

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
                it.alertRealm = time?.value
                it.alertDateRealm = alertDateForAlert(it)
            }
        }
        // Listeners are notified only after the transaction has committed.
        notifyUserChangedEvents(listOf(entry.uuid()))
    }

    // Templates
    fun createUpdateOrDeleteTemplatesFromCloud(cloudEntries: List<Template>, isInitialSync: Boolean) {
        // update entries
        val realmEntries = findByUuids(cloudEntries.map { it.uuid() }, TemplateRealm::class.java).associateBy {
            it.uuid()
        }

        // Runs inside the caller's transaction (createFromCloud); the writes to managed rows below
        // need one.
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
            // Only compared for existing rows; a new insert never counts as a title change.
            val oldTitle = if (newInsert) "" else realmEntry.title()
            updateTemplateInternal(realmEntry, cloudEntry)
            realmEntry.cloudInSyncRealm = true
            templateIds.add(realmEntry.uuid())

            if (newInsert) {
                realm.copyToRealm(realmEntry)
            } else {
                if (oldTitle != realmEntry.title()) {
                    templateTitleChangesIds.add(realmEntry.uuid())
                }
                // A cloud-deleted template keeps its row, but its location and breaks are removed
                // from the database.
                if (realmEntry.deleted()) {
                    if (realmEntry.locationRealm != null) {
                        realmEntry.locationRealm!!.deleteFromRealm()
                    }
                    realmEntry.breaksRealm.deleteAllFromRealm()
                }
            }
        }

        // Every synced template is reported, while the title list holds only existing rows whose
        // title changed.
        templatesChanged(templateIds, templateTitleChangesIds, DatabaseChangeSource.cloud)
    }

    override fun updateStartEndTimes(event: Event, startTime: Double, endTime: Double) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) {
                it.startTimeRealm = startTime
                it.endTimeRealm = endTime
                // A null alertRealm also passes this check, so the alert date is recomputed for it
                // too.
                if (it.alertRealm != -1.0) {
                    it.alertDateRealm = alertDateForAlert(it)
                }
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    fun realmClassForCloudClass(cloudClass: String): Class<RealmModel> {
        // For example, "Event" becomes "EventRealm".
        return realmClassFromString("${cloudClass}Realm")
    }

    private fun realmClassFromString(className: String): Class<RealmModel> {
        // Throws if no class with this name exists in app.zentalin.db. The cast is unchecked.
        return Class.forName("app.zentalin.db.$className") as Class<RealmModel>
    }

    override fun createFromCloud(
        events: List<Event>?,
        templates: List<Template>?,
        templateRotations: List<TemplateRotation>?,
        reports: List<Report>?,
        isInitialSync: Boolean,
    ) {
        // One transaction for all four kinds: either every change commits or none does. Null or
        // empty lists are skipped.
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

    fun createUpdateOrDeleteTemplateRotationsFromCloud(cloudEntries: List<TemplateRotation>, isInitialSync: Boolean) {
        // update entries
        for (cloudEntry in cloudEntries) {
            var realmEntry = findTemplateRotationByUuid(cloudEntry.uuid(), false)
            if (realmEntry == null) {
                realmEntry = TemplateRotationRealm().apply {
                    uuidRealm = cloudEntry.uuid()
                }
                // Continue with the managed copy returned here; edits to the unmanaged instance
                // would not be stored.
                realmEntry = realm.copyToRealm(realmEntry)
            } else {
                // Existing rotation days are discarded and rebuilt from the cloud entry.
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

    override fun createShiftWithTemplate(
        day: CalendarDay,
        template: Template,
        startTime: TimeInterval?,
        endTime: TimeInterval?
    ): Event {
        var newEntry: EventRealm? = null
        realm.executeTransaction {
            // The row is managed from here on, so the date and template values are written
            // straight into the database.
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
                updateOnLocalModification(it)
            }
        }
        notifyUserChangedEvents(listOf(newEntry!!.uuid()))
        // Returns the event as found again by uuid, and asserts that it exists.
        return findEventByUuid(newEntry!!.uuid())!!
    }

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
            // The event must be an EventRealm, or this cast throws.
            updateRealmEntry(event as EventRealm, realm) {
                updateBreaks(it, breaks)
            }
        }
        notifyUserChangedEvents(listOf(event.uuid()))
    }

    override fun updateBreakForEvent(
        event: Event,
        breakId: String,
        startTime: Double,
        duration: Double,
        workTime: Boolean,
    ) {
        realm.executeTransaction {
            updateRealmEntry(event, realm) {
                // Only the first break with a matching id is changed. An unknown id changes
                // nothing, yet the event is still reported as changed.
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

    override fun  <T : CloudObject> findForCrudRequest(
        clazz: Class<T>,
        modificationIds: MutableMap<String, Double>,
        jsonObject: (element: T) -> CloudObjectJson
    ): CloudObjectCrudRequest {
        val result = CloudObjectCrudRequest()
        // Only rows with cloudInSyncRealm false are picked up; cloud imports set it to true.
        val dbObjects = realm.where(realmClassForCloudClass(clazz.simpleName))
            .equalTo("cloudInSyncRealm", false)
            .findAll().map { it as T }
        Log.d("Found ${dbObjects.size} ${clazz.simpleName} change(s) for sync")
        for (event in dbObjects) {
            // Checks run in this order, so a row without a cloud id is sent as a create even when
            // it is marked deleted.
            if (event.cloudId() == null) {
                result.addCreate(jsonObject(event))
            } else if (event.cloudId() == Constants.CLOUD_ID_POTENTIALLY_ON_SERVER) {
                result.addUpsert(jsonObject(event))
            } else if (event.deleted()) {
                result.addDelete(event.uuid())
            } else {
                result.addUpdate(jsonObject(event))
            }
            // Records the local modification time sent for each uuid in the caller's map.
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
}
