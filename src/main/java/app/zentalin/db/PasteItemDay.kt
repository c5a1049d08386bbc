/*
 * One day index of a PasteItem with the copied shifts for that day.
 */
package app.zentalin.db

class PasteItemDay {

    var evetns: ArrayList<EventDummy> = ArrayList()
    var day: Int = 0
}
