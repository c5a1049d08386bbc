/*
 * Gson-mapped sync result: a lastSync string plus four entity lists that may each be null, so
 * callers must tell absence from empty.
 */
package app.zentalin.rest

import app.zentalin.db.EventJson
import app.zentalin.db.ReportJson
import app.zentalin.db.TemplateJson
import app.zentalin.db.TemplateRotationJson

data class SyncResponse(
    val lastSync: String,
    val events: List<EventJson>? = null,
    val templates: List<TemplateJson>? = null,
    val templateRotations: List<TemplateRotationJson>? = null,
    val reports: List<ReportJson>? = null
)
