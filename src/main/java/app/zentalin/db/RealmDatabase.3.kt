package app.zentalin.db

import android.content.Context
import app.zentalin.Constants
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.RecurrenceUtil
import app.zentalin.util.TimeInterval
import io.realm.Realm
import io.realm.RealmResults
import java.util.UUID

class RealmDatabase : Database {

    private lateinit var context: Context
    private lateinit var realm: Realm
    private var observers = HashMap<String, RealmResults<*>>()

    companion object {
        val MAX_SIZE = 99
    }

    /**
     * Three cases: add a new location, update the existing one in place, or delete it when the new
     * value is null. With no location on either side, nothing changes.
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
     * Syncs stored breaks with the transient list by uuid: matches are updated in place, unknown
     * uuids are created, stored breaks not in the list are deleted. The final list order follows
     * transientBreaks.
     */
    private fun updateBreaks(baseObject: BaseLocationBreakRealm, transientBreaks: List<Break>) {
        val realmBreaksToRemove = ArrayList<BreakRealm>()
        val updatedBreakUuids = ArrayList<String>()
        val realmBreaksByUuid = HashMap<String, BreakRealm>()

        // collect items not used anymore, update others
        baseObject.breaks().forEach { realmBreak ->
            realmBreak as BreakRealm
            // A null result means this stored break is no longer in the list.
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
            // Only uuids that matched no stored break get a new object, so existing breaks keep
            // their identity.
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
        // Every transient uuid was put into realmBreaksByUuid by one of the two loops above, which
        // the !! relies on.
        transientBreaks.forEach { transientBreak ->
            baseObject.addBreak(realmBreaksByUuid[transientBreak.uuid()]!!)
        }

        // remove items after updating the list
        realmBreaksToRemove.forEach { realmBreak ->
            realmBreak.deleteFromRealm()
        }
    }

    /**
     * Returns the first transient break with the same uuid, or null if none matches.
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

    override fun updateStartEnd(
        event: Event,
        startTime: Double,
        endTime: Double,
        startDay: CalendarDay,
        endDay: CalendarDay
    ) {
        // Listeners are notified only after the transaction has committed.
        realm.executeTransaction {
            updateRealmEntry(event, realm) { entry ->
                if (entry.recurrenceRuleRealm != null && entry.startDay()
                        .toDateInt() != startDay.toDateInt()
                ) {
                    // Moving a recurring entry to another start day drops the last-day-of-month
                    // and weekend-move settings, since they were parsed against the old start day.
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
                // Recomputed last, because the alert date depends on the start day, times and
                // all-day values set above.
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
                // All-day changes the start instant, so the alert date is recomputed after it.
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

    override fun createEvent(
        title: String,
        startTime: TimeInterval,
        endTime: TimeInterval,
        startDay: CalendarDay,
        endDay: CalendarDay
    ): Event {
        // Assigned inside the transaction lambda, so it is nullable here.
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
        // Returns the event as read back by uuid, not the managed object created above.
        return findEventByUuid(entry!!.uuid())!!
    }

    override fun deleteEvent(event: Event): Boolean {
        // A RecurringEvent is a single occurrence. The stored series is looked up by uuid, and
        // only the occurrence on this start day is deleted.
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
                val realmEvent = realm.copyToRealm(EventRealm())
                realmEvent.setDateRealm(event.startDay().toDateInt())
                realmEvent.setTypeRealm(EventType.event.value)
                realmEvent.setTitleRealm(event.title())
                realmEvent.setStartTimeRealm(event.startTime())
                realmEvent.setEndTimeRealm(event.endTime())
                realmEvent.setEndDateRealm(event.endDay().toDateInt())
                realmEvent.setAllDayRealm(event.allDay())
                if (event.alert() == null) {
                    // -1.0 is stored when there is no alert.
                    realmEvent.setAlertRealm(-1.0)
                    realmEvent.setAlertDateRealm(null)
                } else {
                    realmEvent.setAlertRealm(event.alert()!!)
                    realmEvent.setAlertDateRealm(event.alertDateForAlert())
                }
                realmEvent.setNoteRealm(event.note())
                // Special rules are removed relative to the event's start day before the rule is
                // stored.
                realmEvent.setRecurrenceRuleRealm(
                    RecurrenceUtil.get(context).removeSpecialRules(event.recurrenceRule(), event.startDay())
                )
                if (event.location() != null) {
                    realmEvent.setLocationRealm(realm.copyToRealmOrUpdate(createLocationRealm(event.location()!!)))
                }

                updateOnLocalModification(realmEvent)
                result = realmEvent
                notify = true
            }
        }
        if (notify) {
            notifyUserChangedEvents(arrayListOf(result.uuid()))
        }
        return result
    }

    override fun registerEntryObserver(
        uuid: String,
        sourceDay: CalendarDay?,
        runNow: Boolean,
        onChange: (Event?) -> Unit
    ): DatabaseObserverEntry {
        // At most one non-deleted entry may exist per uuid. More than one throws, both here and in
        // the listener.
        var results = realm.where(EventRealm::class.java).equalTo("uuidRealm", uuid)
            .and().equalTo("deletedRealm", false).findAll()

        // Changes are compared by modification id, so writes that leave this entry's id unchanged
        // do not call onChange.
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
                    // A deletion is always reported. oldModificationId is left as it was.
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
        // The random token is the key in observers. Keeping the results in the map holds them
        // until removeObserver.
        observer.notificationToken = UUID.randomUUID().toString()
        observers[observer.notificationToken!!] = results

        return observer
    }

    override fun removeObserver(observer: DatabaseObserver) {
        val results = observers[observer.notificationToken]
        // Listeners are detached before the lookup check. An unknown token is only logged.
        results?.removeAllChangeListeners()

        if (!observers.containsKey(observer.notificationToken)) {
            Log.e("removeObserver realm not possible - not found $observer")
        } else {
            observers.remove(observer.notificationToken)
        }
    }

    override fun registerDayObserver(
        day: CalendarDay,
        onChange: (List<Event>) -> Unit
    ): DatabaseObserverDay {
        val dateInt = day.toDateInt()

        // Shifts match only their own date.
        var query = realm.where(EventRealm::class.java).beginGroup()
            .equalTo("dateRealm", dateInt).and()
            .equalTo("deletedRealm", false).and()
            .equalTo("typeRealm", EventType.shift.value)
            .endGroup()

        // Read once at registration. Changing this setting later does not alter the query.
        if (!Preferences.get(context).calendarSkipZentalin) {
            // Non-recurring events match when their date range covers the day. Recurring events
            // match any series starting on or before the day, and extendEventsWithRecurring works
            // out which ones occur on it.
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

        // Called synchronously once with the current state before the change listener is added.
        onChange(extendEventsWithRecurring(day, results))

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

}
