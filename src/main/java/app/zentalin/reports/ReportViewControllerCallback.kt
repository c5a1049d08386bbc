/*
 * Lets a report view controller signal that its data loading completed.
 */
package app.zentalin.reports

interface ReportViewControllerCallback {
    fun completion()
}
