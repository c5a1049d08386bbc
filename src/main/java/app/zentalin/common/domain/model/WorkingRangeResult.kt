/*
 * Holds a list of working ranges and a validity flag that is true by default.
 */
package app.zentalin.common.domain.model

class WorkingRangeResult {

    var isValid: Boolean = true
    var ranges = ArrayList<WorkingRange>()

}
