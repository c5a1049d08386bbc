/*
 * Holds the pieces left by removeRange and the span removed.
 */
package app.zentalin.db

class WorkingRangeRemoveResult {
    var newRanges: ArrayList<WorkingRange> = arrayListOf()
    var rangeRemoved: WorkingRange? = null
}
