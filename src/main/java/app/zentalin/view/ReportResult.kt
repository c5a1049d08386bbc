/*
 * Declares an abstract base type with no members and an empty primary constructor.
 */
package app.zentalin.view

abstract class ReportResult()
