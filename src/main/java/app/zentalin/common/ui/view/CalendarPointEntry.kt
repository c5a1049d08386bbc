/*
 * Plain mutable holder that pairs a color string with an abbreviation, both empty by default.
 */
package app.zentalin.common.ui.view

class CalendarPointEntry {
    var color:String = ""
    var abbreviation:String = ""
}
