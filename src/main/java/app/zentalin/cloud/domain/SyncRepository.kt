/*
 * Declares the suspend operations a sync process needs against local storage for four entity
 * kinds: events, templates, rotations and reports. It reads each kind's candidates for upload,
 * writes entities received from the cloud with a flag marking the first sync, and records per-ID
 * status after cloud create, update or delete.
 */
package app.zentalin.cloud.domain

import app.zentalin.event.domain.models.Event
import app.zentalin.rotations.domain.models.Rotation
import app.zentalin.reports.domain.Report
import app.zentalin.templates.domain.Template

interface SyncRepository {

	suspend fun findEventsForSync(): List<Event>
	suspend fun findTemplatesForSync(): List<Template>
	suspend fun findRotationsForSync(): List<Rotation>
	suspend fun findReportsForSync(): List<Report>

	suspend fun createFromCloud(
		events: List<Event>,
		templates: List<Template>,
		rotations: List<Rotation>,
		reports: List<Report>,
		isInitialSync: Boolean
	)

	suspend fun updateAsPotentiallyCloudOnServer(
		eventIds: List<String>,
		templateIds: List<String>,
		rotationIds: List<String>,
		reportIds: List<String>
	)

	suspend fun updateAfterCloudCreateOrUpdate(
		eventIds: List<String>,
		templateIds: List<String>,
		rotationIds: List<String>,
		reportIds: List<String>,
		modificationIds: Map<String, Double>
	)

	suspend fun updateAfterCloudDelete(
		eventIds: List<String>,
		templateIds: List<String>,
		rotationIds: List<String>,
		reportIds: List<String>
	)

}
