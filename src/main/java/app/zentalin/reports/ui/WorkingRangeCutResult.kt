package app.zentalin.reports.ui

import app.zentalin.common.domain.model.WorkingRange

/**
 * This class represents the result of cutting WorkingRanges
 */
class WorkingRangeCutResult {

    /**
     * Ranges produced by the cut, kept apart from those removed entirely.
     */
    var newEventRanges = mutableListOf<WorkingRange>()
    var rangesRemoved = mutableListOf<WorkingRange>()

}
