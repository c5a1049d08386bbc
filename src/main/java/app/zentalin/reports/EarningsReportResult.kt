/*
 * Holds the display strings for an earnings report: an overall label and value, and lists of
 * labels and values for wages and for extra pay.
 */
package app.zentalin.reports

import app.zentalin.view.ReportResult

open class EarningsReportResult : ReportResult() {
    var overallLabel: String = ""
    var overallValue : String = ""
    val wageLabels = mutableListOf<String>()
    val wageValues = mutableListOf<String>()
    val extraPayLabels = mutableListOf<String>()
    val extraPayValues = mutableListOf<String>()

}
