/*
 * Overwrites a stored template with a transient template's settings while keeping the stored row's
 * id, uuid, calendar link and cloud fields. Breaks and notifications are replaced as whole sets
 * rather than matched by position, then leftover rows are cleaned up. It ends by posting a
 * user-sourced data change naming the events that use the template.
 */
package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.mappers.toData
import app.zentalin.templates.domain.Template

/** Updates a template with data from a transient instance. */
internal suspend fun TemplateRepositoryImpl.saveTransientTemplate(
	templateToUpdate: Template,
	transientTemplate: Template,
) {
	val currentTemplateState = templateDao.findTemplateWithBreaksByUuidRequired(templateToUpdate.uuid, null)
	val calendarId = calendarDao.requireCalendarId(templateToUpdate.calendar.calendarId)
	val templateId = currentTemplateState.template.id
	val updateTemplateData = transientTemplate.toData(templateId, calendarId)
		.apply {
			// Copies identity and cloud fields from the stored template so the update targets the
			// existing row and keeps its sync state.
			templateUuid = templateToUpdate.uuid
			id = templateId
			cloudId = templateToUpdate.cloudId
			cloudLastModified = templateToUpdate.cloudLastModified
		}
	// No existing row ids are reused here, unlike saveTemplateUpdate; the replace calls below swap
	// the template's whole break and notification sets.
	val updateBreakData = transientTemplate.breaks.map { it.toData(templateId = templateId) }
	val updateNotificationData =
		transientTemplate.notifications.map { it.toData(0L, null, templateId) }
	// Update stuff in database
	templateDao.updateOrIgnoreLocally(updateTemplateData)
	templateDao.replaceBreaksForTemplate(templateId, updateBreakData)
	templateDao.replaceNotificationsForTemplate(templateId, updateNotificationData)
	// Runs after both replacements, once the previous breaks and notifications may no longer be
	// referenced.
	eventDao.deleteUnusedBreaks()
	eventDao.deleteUnusedNotifications()

	// Tell all other components that events with the changed template need to be updated
	val affectedEvents = getAffectedEvents(templateId)
	// Posted after all writes, so listeners reloading these events read the new settings.
	dataChangeDelegator.post(
		DataChange(
			eventUuids = affectedEvents,
			templateUuids = listOf(templateToUpdate.uuid),
			source = DataChangeSource.User,
		)
	)
}
