package app.zentalin.reports.ui

/**
 * Represents a generic, abstract report result.
 */
abstract class ReportResult {

}
