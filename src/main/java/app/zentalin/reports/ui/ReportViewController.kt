/*
 * Serves as the base for report controllers, which share a context and a Report and hold the
 * computed resultData. Subclasses override loadData, which does nothing by default, and use the
 * helpers to total durations per template UUID in a result map.
 */
package app.zentalin.reports.ui

import android.content.Context
import app.zentalin.calendar.domain.models.Calendar
import app.zentalin.event.domain.models.Event
import app.zentalin.templates.domain.Template
import app.zentalin.common.domain.model.WorkingRange
import app.zentalin.common.domain.model.modificationId
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.TimeInterval
import app.zentalin.reports.domain.Report
import java.util.Date

abstract class ReportViewController(val context: Context, val report: Report) {

    var resultData: ReportResult? = null

    private var dataLoadingId = 1L
    var rangeDates: List<Date> = listOf()
    var loadDataFinished = false
    /**
     * Computed once at construction, so it reflects the report as it was when the controller was
     * built.
     */
    val reportModifiationId = report.modificationId()

    fun reportUtil() : ReportUtil {
        return ReportUtil.get(context)
    }

    open suspend fun loadData(events: List<Event>, eventsOverlappingStart: List<Event>, allTemplates: List<Template>, allJobs: List<Calendar>) {

    }

    // // Helpers //////////////////////////////////////////////////////////////////////

    fun addDurationToResult(resultTemplateHours: MutableMap<String, Double>, duration: TimeInterval, templateUUID: String) {

        val durationValue = duration.value
        // Zero or negative durations are skipped, so they create no key; otherwise any existing
        // Number is read as a Double and added, e.g. a stored 2.5 plus 1.5 gives 4.0.
        if (durationValue > 0) {
            val currentDuration = if (resultTemplateHours.get(templateUUID) != null) (resultTemplateHours.get(templateUUID) as Number).toDouble() else 0.0
            val value = currentDuration + durationValue
            resultTemplateHours.set(templateUUID, value)
        }
    }

    fun addRangesToResult(resultTemplateHours: MutableMap<String, Double>, ranges: List<WorkingRange>, templateUUID: String) {
        ranges.forEach{
            addDurationToResult(resultTemplateHours, it.duration(), templateUUID)
        }
    }

}
