package app.zentalin.reports.ui

/**
 * This class represents the result of cutting WorkingRanges
 */
class WorkingRangeCutResult {

    /**
     * Ranges produced by the cut, kept apart from those removed entirely.
     */
    var newEventRanges = mutableListOf<WorkingRangeEventU>()
    var rangesRemoved = mutableListOf<WorkingRangeEventU>()

}
