/*
 * Holds an earnings report's display strings: parallel label and value lists for wages and extra
 * pay, plus one overall pair.
 */
package app.zentalin.reports.ui

open class EarningsReportResult: ReportResult() {
    
    var overallLabel = ""
    var overallValue = ""
    
    val wageLabels = mutableListOf<String>()
    val wageValues = mutableListOf<String>()
    val extraPayLabels = mutableListOf<String>() // extra pay labels
    val extraPayValues = mutableListOf<String>()
}
