/*
 * Enumerates content, header and footer kinds, each with a fixed integer type.
 */
package app.zentalin.calendar.ui

enum class MonthColum(val type: Int) {
    CONTENT(0),
    HEADER(1),
    FOOTER(5),
}
