/*
 * Collects two lists of working ranges: new event ranges and removed ranges.
 */
package app.zentalin.reports

class WorkingRangeCutResult {
    var newEventRanges: MutableList<WorkingRange> = ArrayList()
    var rangesRemoved: MutableList<WorkingRange> = ArrayList()
}
