/*
 * Overtime report texts; when invalidRange is set, the view shows not-available instead.
 */
package app.zentalin.reports.ui

open class OvertimeReportResult : ReportResult() {

    var invalidRange = false
    var regularHours = ""
    var hoursWorked = ""
    var overtime = ""

}
