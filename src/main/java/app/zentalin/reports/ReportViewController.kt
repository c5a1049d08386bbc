/*
 * Base for report views: subclasses load data through loadData and report back via
 * ReportViewControllerCallback. It keeps the report, latest loading id, events, range dates and
 * result, plus helpers that sum durations per template key.
 */
package app.zentalin.reports

import android.content.Context
import app.zentalin.db.Report
import app.zentalin.db.WorkingRange
import app.zentalin.db.modificationId
import app.zentalin.util.ReportUtil
import app.zentalin.util.TimeInterval
import app.zentalin.view.ReportResult
import java.util.Date

abstract class ReportViewController(val context: Context, val report: Report) {
    var dataLoadingId = 1L
        private set
    var rangeDates = listOf<Date>()
    private var events : List<Any> = mutableListOf()

    var loadDataFinished = false

    val reportModifiationId = report.modificationId()

    var resultData : ReportResult? = null

    fun reportUtil() = ReportUtil.get(context)

    open fun loadData(loadingId: Long, callback: ReportViewControllerCallback) {
        dataLoadingId = loadingId
    }

    fun setEvents(events: List<Any>) {
        this.events = events
    }

    /**
     * Only positive durations are added; a missing key starts at 0.0, so 1.5 stored plus 2.0 gives
     * 3.5. A non-number under the key makes the cast throw.
     */
    fun addDurationToResult(resultTemplateHours: MutableMap<String, Any>, duration: TimeInterval, templateUUID: String) {
        val value = duration.value
        if (value > 0) {
            resultTemplateHours[templateUUID] = ((resultTemplateHours[templateUUID] as Number?)?.toDouble() ?: 0.0) + value
        }
    }

    fun addRangesToResult(resultTemplateHours: MutableMap<String, Any>, ranges: List<WorkingRange>, templateUUID: String) {
        for (range in ranges) {
            addDurationToResult(resultTemplateHours, range.duration(), templateUUID)
        }
    }
}
