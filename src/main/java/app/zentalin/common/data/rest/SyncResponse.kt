/*
 * Sync reply holding a required new lastSync marker plus event, template, rotation and report
 * lists, each nullable and defaulting to null.
 */
package app.zentalin.common.data.rest

import app.zentalin.event.data.rest.EventJson
import app.zentalin.reports.data.rest.ReportJson
import app.zentalin.rotations.data.rest.RotationJson
import app.zentalin.templates.data.rest.TemplateJson

data class SyncResponse(
    val lastSync: String,
    val events: List<EventJson>? = null,
    val templates: List<TemplateJson>? = null,
    val templateRotations: List<RotationJson>? = null,
    val reports: List<ReportJson>? = null
)
