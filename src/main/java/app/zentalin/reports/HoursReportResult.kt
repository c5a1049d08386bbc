/*
 * Holds the output of an hours report: the formatted total, the formatted hours for each template
 * uuid, and the templates to list.
 */
package app.zentalin.reports

import app.zentalin.db.TemplateDummy
import app.zentalin.view.ReportResult

open class HoursReportResult: ReportResult() {

    var hoursTotal: String = ""
    val templateHours: MutableMap<String, String> = mutableMapOf()
    var templates: MutableList<TemplateDummy> = mutableListOf()

}
