/*
 * Holds the output of an overtime report as formatted strings, plus a flag for an invalid range.
 */
package app.zentalin.reports

import app.zentalin.view.ReportResult

open class OvertimeReportResult: ReportResult() {

    var invalidRange: Boolean = false
    var regularHours: String = ""
    var hoursWorked: String = ""
    var overtime: String = ""

}
