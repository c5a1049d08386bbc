package app.zentalin.event.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.event.data.db.EventDao
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.data.mappers.toDomain
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.templates.data.db.TemplateDao
import app.zentalin.templates.domain.Template
import app.zentalin.user.domain.UserRepository
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Event deletion, lookup and template-change queries, backed by the event and
 * template DAOs and run on the IO dispatcher.
 */
class ZentalinEventRepositoryImpl(
  private val userRepository: UserRepository,
  private val eventDao: EventDao,
  private val templateDao: TemplateDao,
  private val withTransaction: WithTransaction,
  private val dataChangeDelegator: DataChangeDelegator,
) : ZentalinEventRepository {
  override suspend fun deleteEvents(list: List<String>) {
    val eventTables: List<EventTable> =
      withTransaction {
        // Uuids with no stored event are dropped silently, so deleting unknown uuids is not an
        // error.
        list.mapNotNull { eventDao.findEventTableForUuid(it) }
      }
    deleteEventTables(eventTables)
  }

  private suspend fun deleteEventTables(list: List<EventTable>) {
    // Read once before the transaction, so every event in the batch is either hard-deleted or
    // marked, never a mix.
    val booleanValue = userRepository.hasAccount()
    val deletedEventUuids = ArrayList<String>()
    val markedEventUuids = ArrayList<String>()
    withTransaction {
      list.forEach {
        // With an account the deletion is kept as a marker so it can be synced
        if (booleanValue) {
          markedEventUuids.add(it.eventUuid)
        } else {
          deletedEventUuids.add(it.eventUuid)
        }
      }
      // One of the two lists is always empty; both calls still run inside the same transaction.
      eventDao.deleteEvents(deletedEventUuids)
      eventDao.markEventsDeleted(markedEventUuids)
    }
    // Posted after the transaction commits and lists every found uuid, deleted or marked. It is
    // posted even when nothing was found, with an empty list.
    dataChangeDelegator.post(DataChange(list.map { it.eventUuid }, source = DataChangeSource.User))
  }

  override suspend fun findEventByUuid_MUKRf8s(uuid: String, ownerUserId: String): Event? {
    return withContext(Dispatchers.IO) {
      eventDao.findFullEventForUuid_MUKRf8s(uuid, ownerUserId)?.toDomain()
    }
  }

  override suspend fun findEventByUuid_CdPcTPY(
    uuid: String,
    ownerUserId: String,
    sourceDay: CalendarDay,
  ): Event? {
    return withContext(Dispatchers.IO) {
      eventDao.findFullEventForUuid_MUKRf8s(uuid, ownerUserId)?.toDomain()
    }
  }

  override suspend fun findEventUuidsForUuidsIgnoringCase(uuids: List<String>): List<String> {
    // Input is lowercased before the query, so only stored uuids equal to the lowercased form come
    // back.
    return eventDao.findEventUuidsForUuids(uuids.map { it.lowercase() })
  }

  override suspend fun findAllEvents(): List<Event> {
    return withContext(Dispatchers.IO) {
      eventDao.findAllFullEvents().toDomain()
    }
  }

  override suspend fun findEventsByUuids(uuids: List<String>): List<Event> {
    return withContext(Dispatchers.IO) {
      eventDao.findAllFullEvents().filter { it.eventTable.eventUuid in uuids }.toDomain()
    }
  }

  override suspend fun findEventsByUuidsInSelectedCalendars(uuids: List<String>): List<Event> {
    return withContext(Dispatchers.IO) {
      eventDao
        .findAllFullEvents()
        .filter { it.eventTable.eventUuid in uuids }
        .filter { it.eventCalendars.any { eventCalendar -> eventCalendar.isDisplayed } }
        .toDomain()
    }
  }

  override suspend fun findEventsForTemplateUuids(templateUuids: List<String>): List<Event> {
    return withContext(Dispatchers.IO) {
      eventDao.findAllFullEvents().filter { it.template.uuid in templateUuids }.toDomain()
    }
  }

  override suspend fun findEventsAffectedByTemplateChange(template: Template): List<Event> {
    return withContext(Dispatchers.IO) {
      // A template that is not stored yields no affected events.
      val id = templateDao.findIdByUuid_MUKRf8s(template.uuid, null) ?: return@withContext emptyList()
      // Today's date, as a date int, is the cutoff handed to the query.
      val toDateInt = CalendarDay.fromDate(Date()).toDateInt()
      eventDao.findFullEventsAffectedByTemplateChange(id, toDateInt).map { it.toDomain() }
    }
  }

}
