/*
 * Holds the span cut out of a working range and the pieces left over.
 */
package app.zentalin.common.domain.model

class WorkingRangeRemoveResult {
    var rangeRemoved: WorkingRange? = null
    var newRanges = ArrayList<WorkingRange>()
}
