/*
 * Row kinds for a month list, each with an integer type; the codes are not consecutive, since
 * FOOTER is 5.
 */
package app.zentalin.event.ui

enum class MonthColum(val type: Int) {
    CONTENT(0),
    HEADER(1),
    FOOTER(5);
}
