/*
 * Removes a calendar along with its events and templates. With cloud sync active, the calendar is
 * only flagged as deleted. Events and templates already on the server are soft-deleted for upload,
 * and the rest are queued for hard deletion. Without sync, everything is hard-deleted. The shared
 * queue lists are then flushed by the DAOs, including entries the caller placed in them
 * beforehand.
 */
package app.zentalin.calendar.data.db

import app.zentalin.common.utils.CloudId
import app.zentalin.event.data.db.EventTable
import app.zentalin.event.domain.models.softDelete
import app.zentalin.templates.data.db.TemplateTable

class DeleteCalendarBlock(
	private val cloudSyncActive: Boolean,
	private val calendarToDelete: CalendarTable,
	private val calendarRepository: CalendarRepositoryImpl,
	private val events: List<EventTable>,
	private val eventsToUpdate: MutableList<EventTable>,
	private val eventsToDelete: MutableList<EventTable>,
	private val templates: List<TemplateTable>,
	private val templatesToUpdate: MutableList<TemplateTable>,
	private val templatesToDelete: MutableList<TemplateTable>,
) {
	suspend operator fun invoke() {
		if (cloudSyncActive) {
			// Mark calendar as deleted
			calendarToDelete.deleted = true
			// The calendar is updated and then flagged as modified so that its deleted state can
			// be synced.
			calendarRepository.ownCalendarDao.update(calendarToDelete)
			calendarRepository.ownCalendarDao.modifiedLocally(listOf(calendarToDelete.id))
			
			// Mark events as deleted
			events.forEach { event ->
				if (event.cloudId != CloudId.notOnServer) {
					event.softDelete()
					eventsToUpdate.add(event)
				} else {
					// Just delete if not uploaded to server yet
					eventsToDelete.add(event)
				}
			}
			
			// Mark templates as deleted
			templates.forEach { template ->
				if (template.cloudId != CloudId.notOnServer) {
					template.deleted = true
					templatesToUpdate.add(template)
				} else {
					// Just delete if not uploaded to server yet
					templatesToDelete.add(template)
				}
			}
		} else {
			// Delete calendar
			calendarRepository.ownCalendarDao.delete(calendarToDelete)
			
			// Delete events
			eventsToDelete.addAll(events)
			
			// Delete templates
			templatesToDelete.addAll(templates)
		}

		// Delete events
		calendarRepository.eventDao.delete(eventsToDelete)
		// Only events soft-deleted above reach this list in the sync branch, so they keep their
		// rows while their breaks and notifications are removed.
		calendarRepository.eventDao.updateOrIgnoreLocally(eventsToUpdate)
		// Process in chunks of 800
		eventsToUpdate.map { it.id }.chunked(800).forEach {
			calendarRepository.eventDao.deleteBreaksForEvents(it)
			calendarRepository.eventDao.deleteNotificationsForEvents(it)
		}

		// Delete templates
		val templateIdsToUpdatedListPrivate = templatesToUpdate.map { it.id }
		calendarRepository.templateDao.delete(templatesToDelete)
		calendarRepository.templateDao.updateOrIgnoreLocally(templatesToUpdate)
		// Template ids go in as one list, without batching.
		calendarRepository.templateDao.deleteBreaksForTemplates(templateIdsToUpdatedListPrivate)
		calendarRepository.templateDao.deleteNotificationsForTemplates(templateIdsToUpdatedListPrivate)
	}
}
