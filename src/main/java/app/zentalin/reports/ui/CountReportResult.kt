/*
 * Holds a count report's output: the formatted total, a count string for each template keyed by
 * uuid, and the templates in drawing order.
 */
package app.zentalin.reports.ui

import app.zentalin.common.utils.ReportHoursResultFormat
import app.zentalin.templates.domain.Template

open class CountReportResult : ReportResult() {

    var countTotal = ""

    val templateCount = mutableMapOf<String, String>()

    var templates: List<Template> = ArrayList()

    private var durationFormat: ReportHoursResultFormat = ReportHoursResultFormat.TYPE_SEXAGESIMAL

}
