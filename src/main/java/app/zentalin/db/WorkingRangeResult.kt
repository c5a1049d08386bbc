/*
 * Pairs a list of working ranges with a validity flag, true by default.
 */
package app.zentalin.db

class WorkingRangeResult {
    var ranges: ArrayList<WorkingRange> = arrayListOf()
    var isValid: Boolean = true
}
