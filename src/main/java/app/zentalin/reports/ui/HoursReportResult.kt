/*
 * Text results of an hours report: the total, the ordered templates, and each template's hours
 * keyed by its uuid.
 */
package app.zentalin.reports.ui

import app.zentalin.common.data.dummy.TemplateDummy

open class HoursReportResult : ReportResult() {

    var hoursTotal = ""
    val templateHours = mutableMapOf<String, String>()
    var templates: MutableList<TemplateDummy> = ArrayList()

}
