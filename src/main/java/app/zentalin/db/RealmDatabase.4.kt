package app.zentalin.db

import android.content.Context
import app.zentalin.model.CalendarDay
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.RecurrenceUtil
import io.realm.OrderedCollectionChangeSet
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import java.util.Date
import java.util.UUID
import kotlin.jvm.internal.Ref

class RealmDatabase(private val context: Context) : Database {
    private lateinit var realm: Realm
    private val observers = HashMap<String, RealmResults<EventRealm>>()

    fun createUpdateOrDeleteEventsFromCloud(events: List<Event>, isInitialSync: Boolean) {
        val today = CalendarDay.fromDate(Date())
        // This is the first day of the current month. It is the lower bound for events whose
        // change is remembered.
        val cal = CalendarDay(1, today.month, today.year)
        val updateCalendarIds: MutableList<String?> = ArrayList()
        val cloudIds: MutableList<String> = ArrayList(events.size)
        for (cloudEntry in events) {
            cloudIds.add(cloudEntry.uuid())
        }
        // Existing events and templates are each loaded in one query instead of one query per
        // cloud entry.
        val existingEventsMap = findByUuids(cloudIds, EventRealm::class.java).associateBy { it.uuid() }
        val shiftEntries: MutableList<Event> = ArrayList()
        for (e in events) {
            if (!e.deleted() && e.eventType() == EventType.shift) {
                shiftEntries.add(e)
            }
        }
        // Templates are only looked up for non-deleted shifts. The set removes duplicate template
        // ids.
        val templateIds: Collection<String> = shiftEntries.map { it.templateId() }.toSet()

        val existingTemplatesMap = findByUuids(templateIds.toList(), TemplateRealm::class.java).associateBy { it.uuid() }
        for (cloudEntry in events) {
            val isDeletion = cloudEntry.deleted()
            var eventRealm = existingEventsMap[cloudEntry.uuid()]
            if (isDeletion) {
                // Deletions are ignored entirely during an initial sync.
                if (!isInitialSync) {
                    if (eventRealm != null) {
                        // Only shifts from this month onward are remembered on deletion. Deleted
                        // events of other types are not.
                        if (eventRealm.typeRealm == EventType.shift.value && eventRealm.date() >= cal.toDateInt()) {
                            updateCalendarIds.add(eventRealm.uuid())
                        }
                        // Breaks and location are removed before the event itself, while
                        // eventRealm is still valid and its links can still be read.
                        eventRealm.breaksRealm.deleteAllFromRealm()
                        if (eventRealm.locationRealm != null) {
                            eventRealm.locationRealm!!.deleteFromRealm()
                        }

                        eventRealm.deleteFromRealm()
                    } else {
                        Log.d("WARNING: Can't find Event with cloud id " + cloudEntry.uuid() + " for deletion - skipping")
                    }
                }

                continue
            }

            var originalEvent: EventDummy? = null
            var createEventRealm = false
            if (eventRealm == null) {
                createEventRealm = true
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
            if (cloudEntry.eventType() == EventType.event) {
                eventRealm.endDateRealm = cloudEntry.endDay().toDateInt()
                eventRealm.titleRealm = cloudEntry.title()
            } else {
                val cloudTemplate = existingTemplatesMap[cloudEntry.templateId()]
                // If the template is not found, an existing event keeps its current template and a
                // new event is left without one.
                if (cloudTemplate != null) {
                    eventRealm.templateRealm = cloudTemplate
                }
            }

            // Update alert
            val alert = cloudEntry.alert()
            if (alert == null) {
                // -1.0 marks an event without an alert.
                eventRealm.alertRealm = -1.0
                eventRealm.alertDateRealm = null
            } else {
                eventRealm.alertRealm = alert
                eventRealm.alertDateRealm = eventRealm.alertDateForAlert()
            }

            updateBreaks(eventRealm, cloudEntry.breaks())
            updateLocation(eventRealm, cloudEntry.location())
            if (createEventRealm) {
                // From here on eventRealm refers to the managed copy. Breaks and location were set
                // on the unmanaged object before copying.
                eventRealm = realm.copyToRealm(eventRealm)
            }

            // Remember events from this month on that are new or were changed by someone else
            if ((originalEvent == null || !originalEvent.eventEquals(eventRealm)) && eventRealm.date() >= cal.toDateInt()) {
                updateCalendarIds.add(eventRealm.uuid())
            }
        }
    }

    private fun registerDayObserverChange(database: RealmDatabase, previousModificationId: Ref.ObjectRef<String?>, onChange: Function1<List<Event>, Unit>, calendarDay: CalendarDay, results: RealmResults<EventRealm>, realmResults: RealmResults<EventRealm>, changeSet: OrderedCollectionChangeSet?) {
        if (changeSet != null) {
            val id = database.createModificationId(realmResults)
            // onChange runs only when the modification id differs from the last one, which skips
            // changes that leave the result unchanged.
            if (previousModificationId.element != id) {
                previousModificationId.element = id
                onChange.invoke(database.extendEventsWithRecurring(calendarDay, results))
            }
        }
    }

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

    override fun deleteRecurrenceInstance(entry: Event, recurrenceStartDay: CalendarDay) {
        // The series is ended on the day before recurrenceStartDay, so no instance from that day
        // on remains.
        val rule = RecurrenceUtil.Companion.get(context).updateRecurrenceEnd(entry.recurrenceRule(), recurrenceStartDay.calendarDayByAdding(-1))
        realm.executeTransaction {
            updateRealmEntry(entry, realm) { eventRealm: EventRealm ->
                eventRealm.recurrenceRuleRealm = rule
            }
        }
        notifyUserChangedEvents(listOf(entry.uuid()))
    }

    override fun createRecurringEventFrom(entry: Event, startTime: Double, endTime: Double, startDay: CalendarDay, endDay: CalendarDay): Event {
        // copyFromRealm gives a detached copy, so these fields can be changed outside a
        // transaction without touching the original. entry must be an EventRealm or the cast
        // throws.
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
        // The new series has the special rules removed, relative to the original start day, and no
        // end.
        newEvent.recurrenceRuleRealm = RecurrenceUtil.Companion.get(context).updateRecurrenceEnd(RecurrenceUtil.Companion.get(context).removeSpecialRules(entry.recurrenceRule(), entry.startDay()), null)
        realm.executeTransaction {
            // The managed copy replaces the detached one, so the returned event is the stored
            // object.
            newEvent = realm.copyToRealm(newEvent)
            updateOnLocalModification(newEvent)
        }
        notifyUserChangedEvents(listOf(newEvent.uuid()))
        return newEvent
    }

    override fun eventsBetween(rangeStartDay: CalendarDay, rangeEndDay: CalendarDay): Map<Int, List<Event>> {
        val combinedResults = eventsBetweenInternal(rangeStartDay, rangeEndDay, listOf(EventType.shift, EventType.event))
        // Insertion order follows the sorted query results.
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
                // An empty rule is treated the same as no rule.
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
                    // Each instance in the range adds the original entry to every day the instance
                    // spans. Days outside the requested range can be filled too.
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

    private fun eventsBetweenInternal(startDay: CalendarDay, endDay: CalendarDay, typeFilter: List<EventType>): RealmResults<EventRealm> {
        val startDate = startDay.toDateInt()
        val endDate = endDay.toDateInt()

        // Recurring events are matched by their start date only, since their instances may fall into the range
        var query: RealmQuery<EventRealm> = realm.where(EventRealm::class.java)
        val skipZentalin = Preferences.get(context).calendarSkipZentalin
        val filter = if (skipZentalin) listOf(EventType.shift) else typeFilter

        if (typeFilter.size == 1) {
            if (typeFilter.contains(EventType.shift)) {
                query = query.greaterThanOrEqualTo("dateRealm", startDate).and().lessThanOrEqualTo("dateRealm", endDate).and().equalTo("deletedRealm", false).and().equalTo("typeRealm", EventType.shift.value)
            } else if (typeFilter.contains(EventType.event)) {
                // A non-recurring event matches when it overlaps the range: it starts on or before
                // the range end and ends on or after the range start. An event spanning days 5–9
                // matches a range of 8–12 because 5 <= 12 and 9 >= 8. A recurring event only needs
                // to start on or before the range end, because later instances may land inside the
                // range.
                query = query.beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().greaterThanOrEqualTo("endDateRealm", startDate).and().isNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup().or().beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().isNotNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup()
            }
        } else {
            // Combines the shift filter with both event groups. Shifts are single-day, so only
            // their date has to lie within the range.
            query = query.beginGroup().greaterThanOrEqualTo("dateRealm", startDate).and().lessThanOrEqualTo("dateRealm", endDate).and().equalTo("deletedRealm", false).and().equalTo("typeRealm", EventType.shift.value).endGroup().or().beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().greaterThanOrEqualTo("endDateRealm", startDate).and().isNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup().or().beginGroup().equalTo("typeRealm", app.zentalin.util.EventType.event.value).and().lessThanOrEqualTo("dateRealm", endDate).and().isNotNull("recurrenceRuleRealm").and().equalTo("deletedRealm", false).endGroup()
        }

        return query.sort(eventSortField(), eventSortOrder()).findAll()
    }

    override fun registerRangeObserver(startDay: CalendarDay, endDay: CalendarDay, types: List<EventType>, notifyInitial: Boolean, onChange: Function4<Map<Int, List<Event>>, Map<Int, List<String>>, List<Int>, Map<Int, List<String>>, Unit>): DatabaseObserverRange {
        val startDate = startDay.toDateInt()
        val endDate = endDay.toDateInt()
        val results = eventsBetweenInternal(startDay, endDay, types)
        // dateList mirrors the order of results so that deletion indexes from a change set can be
        // mapped back to the dates that lost an event.
        val dateList: MutableList<Int> = ArrayList()
        for (calendarEntry in results) {
            dateList.add(calendarEntry.date())
        }

        var changes: Map<Int, List<String>> = LinkedHashMap()
        var modifications: Map<Int, List<String>> = LinkedHashMap()
        var deletions: MutableList<Int> = ArrayList()
        var previousModificationId: String? = null
        if (notifyInitial) {
            val eventMap = calendarEntryRangeResult(results, startDay, endDay)
            // The initial id seeds the duplicate check, so an unchanged first update is not
            // reported again. Without notifyInitial, the first update is compared against null.
            previousModificationId = createModificationId(eventMap)
            onChange(eventMap, changes, deletions, modifications)
        }
        val observer = DatabaseObserverRange()
        observer.startDateInt = startDate
        observer.endDateInt = endDate

        results.addChangeListener { realmResults: RealmResults<EventRealm>, changeSet: OrderedCollectionChangeSet? ->
            if (changeSet != null) {
                changes = LinkedHashMap()
                modifications = LinkedHashMap()
                deletions = ArrayList<Int>()
                when (changeSet.state) {
                    OrderedCollectionChangeSet.State.UPDATE -> {
                        // Just update screen if we receive an add, change or delete
                        val changedIndexes = changeSet.insertions
                        changes = createChangeMap(changedIndexes, results)
                        val modificationIndexes = changeSet.changes
                        modifications = createChangeMap(modificationIndexes, results)
                        val deletionIndexes = changeSet.deletions
                        for (index in deletionIndexes) {
                            // Deletion indexes point to positions in the result list as it was
                            // before this change, so dateList must still hold the old dates here.
                            // It is rebuilt only after all deletions have been read.
                            val date = dateList[index]
                            // A date is reported at most once, even if several events on it were
                            // deleted.
                            if (!deletions.contains(date)) {
                                deletions.add(date)
                            }
                        }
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
        // The results are kept under the observer's token so the listener can later be found by
        // that token.
        observers[observer.notificationToken!!] = results
        return observer
    }
}
