/*
 * Holds a color string and an abbreviation, both defaulting to empty strings.
 */
package app.zentalin.view

class CalendarPointEntry {
    var color = ""
    var abbreviation = ""
}
