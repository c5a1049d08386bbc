package app.zentalin.event.data

import androidx.sqlite.db.SimpleSQLiteQuery
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.chunkedQuery
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.SuperId
import app.zentalin.common.utils.Preferences
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.db.EventDetailDao
import app.zentalin.event.data.db.EventTemplateNameDao
import app.zentalin.event.data.db.EventWithDetailsDao
import app.zentalin.event.data.db.EventWithRelations
import app.zentalin.event.data.db.MonthEventCountDao
import app.zentalin.event.data.db.NotificationDao
import app.zentalin.event.data.db.WeekEventCountDao
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.Location
import app.zentalin.shared.domain.models.Notification
import app.zentalin.templates.domain.Template
import java.text.Collator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ZentalinEventRepositoryImpl(
    private val eventDao: EventDao,
    private val eventDetailDao: EventDetailDao,
    private val eventWithDetailsDao: EventWithDetailsDao,
    private val eventTemplateNameDao: EventTemplateNameDao,
    private val monthEventCountDao: MonthEventCountDao,
    private val weekEventCountDao: WeekEventCountDao,
    private val notificationDao: NotificationDao,
    private val prefs: Preferences,
    private val withTransaction: WithTransaction,
    private val dataChangeDelegator: DataChangeDelegator,
) : ZentalinEventRepository {

    override suspend fun applyNotificationsToEvents(
        eventUuids: Set<String>,
        notifications: List<Notification>,
    ) {
        // Events are loaded in chunks, outside the transaction below. Uuids with no stored event
        // are skipped here but are still included in the change posted afterwards.
        val events = chunkedQuery(eventUuids.toList()) { uuids ->
            eventDao.findEventsForUuids(uuids, null)
        }
        // All events are written in one transaction, so either every event gets the new
        // notifications or none does.
        withTransaction {
            with(this@ZentalinEventRepositoryImpl) {
                // Each event gets its own copy of the notification rows, built with that event's
                // uuid. Deleting before inserting leaves exactly the given list on each event. An
                // empty list clears all of its notifications.
                events.forEach { databaseEvent ->
                    val notificationNumbers = notifications.map { notification ->
                        notification.buildDao(eventUuid = databaseEvent.uuid)
                    }
                    // Remove existing notifications
                    notificationDao.deleteForEvent(eventUuid = databaseEvent.uuid)
                    notificationDao.insertAll(daoItems = notificationNumbers)
                }
            }
        }
        // Posted only after the transaction has returned, so listeners read the committed rows.
        dataChangeDelegator.post(
            change = DataChange(
                eventUuids = eventUuids.toList(),
                dataChangeSource = DataChangeSource.User,
            )
        )
    }

    override suspend fun applyLocationToEvents(eventUuids: Set<String>, location: Location) {
        val events = chunkedQuery(eventUuids.toList()) { uuids ->
            eventDao.findEventsForUuids(uuids, null)
        }
        withTransaction {
            with(this@ZentalinEventRepositoryImpl) {
                events.forEach { event ->
                    // Update only events whose location changes
                    if (event.locationUuid != location.uuid) {
                        eventDao.update(
                            daoItem = event.copy(locationUuid = location.uuid)
                        )
                    }
                }
            }
        }
        dataChangeDelegator.post(
            change = DataChange(
                eventUuids = eventUuids.toList(),
                dataChangeSource = DataChangeSource.User,
            )
        )
    }
    override suspend fun repairNotificationsWithoutDate() {
        withContext(Dispatchers.IO) {
            withTransaction {
                with(this@ZentalinEventRepositoryImpl) {
                    // These are notifications still tied to an event rather than to one of its
                    // dates. Each one is moved to the event's first date, and its eventUuid is
                    // cleared.
                    val invalidNotifications =
                        notificationDao.allForQuery(SimpleSQLiteQuery("SELECT * FROM notifications where eventUuid is not null and eventScheduleItemUuid is null"))
                    invalidNotifications.forEach { invalidNotification ->
                        val event = eventDao.findForUuid(
                            eventUuid = invalidNotification.notification.eventUuid.orEmpty()
                        )

                        // Just assign the first found date
                        notificationDao.update(
                            daoItem = invalidNotification.notification.copy(
                                eventUuid = null,
                                eventScheduleItemUuid = event?.dates?.firstOrNull()?.eventDate?.uuid
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Copied breaks get fresh uuids, so they never share a row id with the source breaks.
     */
    private fun Template.copyBreaksForEvent(): List<Break> {
        return breaks.map { item ->
            item.copy(uuid = SuperId.uuidBase62())
        }
    }

    private fun Template.copyNotificationsForEvent(): List<Notification> {
        return notifications.map { notification ->
            notification.copy(uuid = SuperId.uuidBase62())
        }
    }

    private fun Event.copyBreaks(): List<Break> {
        return breaks.map { item ->
            item.copy(uuid = SuperId.uuidBase62())
        }
    }

    /**
     * Both orderings end with uuid, so events that tie on every other key still come out in a
     * stable, repeatable order.
     */
    private fun List<Event>.resort(): List<Event> {
        val collator = Collator.getInstance()
        return if (prefs.sortEventsByTemplate) {
            // Template mode groups events by template and then location, and sorts each group by
            // time. Names and location keys are compared with the default locale's collator.
            this.sortedWith(compareBy<Event> { it.template?.sortKey }.thenBy(collator) { it.template?.name }
                .thenBy(collator) { it.location?.sortKey }.thenBy { it.location == null }
                .thenBy { it.template?.uuid }.thenByDescending { it.startAt }
                .thenBy { it.start.time }.thenByDescending { it.finish }.thenBy { it.uuid }
            )
        } else {
            // Time mode puts start time first. Longer events come first when the start is the
            // same, and events without a template come last.
            this.sortedWith(
                compareBy<Event> { it.startAt }.thenBy { it.start.time }.thenByDescending { it.finish }
                    .thenBy { it.template == null }.thenBy(collator) { it.location?.sortKey }
                    .thenBy(collator) { it.template?.name }.thenBy { it.template?.uuid }
                    .thenByDescending { it.template?.sortKey }.thenBy { it.uuid }
            )
        }
    }

    private fun List<EventWithRelations>.toDomain(): List<Event> {
        return map { item ->
            item.toDomain()
        }
    }
}
