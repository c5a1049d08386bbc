/*
 * Holds the formatted output of a count report: the overall count, the counts per template keyed
 * by template uuid in insertion order, and the templates in sort order.
 */
package app.zentalin.reports

import app.zentalin.db.TemplateDummy
import app.zentalin.util.ReportHoursResultFormat
import app.zentalin.view.ReportResult

open class CountReportResult : ReportResult() {

    private var durationFormat = ReportHoursResultFormat.TYPE_SEXAGESIMAL
    var countTotal = ""
    val templateCount: MutableMap<String, String> = LinkedHashMap()
    var templates = mutableListOf<TemplateDummy>() // sorted by sort order

}
