package app.zentalin.templates.data

import app.zentalin.common.domain.DataChange
import app.zentalin.common.domain.DataChangeSource
import app.zentalin.shared.data.mappers.toData
import app.zentalin.templates.data.mappers.toData
import app.zentalin.templates.domain.Template

/** Saves templates with all breaks and notifications. */
internal suspend fun TemplateRepositoryImpl.saveTemplateUpdate(template: Template) {
	// Loads the stored rows so their ids can be reused; the edit only updates existing rows.
	val currentState = templateDao.findTemplateWithBreaksByUuidRequired(template.uuid, null)
	val templateId = currentState.template.id
	val templateData = template.toData(templateId, currentState.calendar?.id)
	// Existing break and notification rows are matched to the template's entries by position
	val breakList = template.breaks.mapIndexed { index, breakSetting ->
		breakSetting.toData(currentState.breaks[index].id, currentState.template.id)
	}
	// Indexing by position needs at least as many stored notifications (and breaks) as the
	// template carries, so entries cannot be added here.
	val notifications = template.notifications.mapIndexed { index, notification ->
		notification.toData(currentState.notifications[index].id, null, currentState.template.id)
	}

	// Update stuff in database
	templateDao.updateOrIgnoreLocally(listOf(templateData))
	eventDao.updateBreaks(breakList)
	eventDao.updateNotifications(notifications)

	// Tell all other components that events with the changed template need to be updated
	val affectedEvents = getAffectedEvents(currentState.template.id)
	// Posted after the writes so listeners reload the new state.
	dataChangeDelegator.post(
		DataChange(
			eventUuids = affectedEvents,
			templateUuids = listOf(template.uuid),
			source = DataChangeSource.User,
		)
	)
}
