package app.zentalin.common.domain.model

import app.zentalin.common.utils.Log
import app.zentalin.common.utils.TimeInterval

class WorkingRange(startTime: TimeInterval, endTime: TimeInterval) {

    var startTime = startTime
    var endTime = endTime


    /**
     * An inverted range is only logged, not rejected; its duration is then negative.
     */
    init {

        if (endTime < startTime) {
            Log.e("invalid working range. start: " + this.startTime + ", end: " + endTime)
        }

    }

    // returns difference between start time and end time
    fun duration(): TimeInterval {
        return endTime - startTime
    }


    /**
     * Example: values 8 to 17 minus 12 to 13 leave 8 to 12 and 13 to 17, with 12 to 13 removed.
     */
    fun removeRange(rangeToRemove: WorkingRange): WorkingRangeRemoveResult {

        val result = WorkingRangeRemoveResult()

        // Comparisons are strict: removing 8 to 10 from 8 to 17 skips this branch and is handled
        // as a cut from the start.
        if (this.startTime < rangeToRemove.startTime && this.endTime > rangeToRemove.endTime) { //b1

            // range to remove is inside working range

            val newRange1 = WorkingRange(this.startTime, rangeToRemove.startTime)
            val newRange2 = WorkingRange(rangeToRemove.endTime, this.endTime)

            result.newRanges = arrayListOf(newRange1, newRange2)
            result.rangeRemoved = rangeToRemove

        } else if (rangeToRemove.startTime <= this.startTime && rangeToRemove.endTime >= this.endTime) { //b2

            // remove entire range, nothing left over

            result.newRanges = ArrayList()
            // The removed part is this range itself, not the wider range that was asked to be
            // removed.
            result.rangeRemoved = WorkingRange(this.startTime, this.endTime)

        } else if (rangeToRemove.endTime > this.startTime && rangeToRemove.endTime < this.endTime) { //b3

            // remove from start
            // cut overlap

            // keep second
            val newRange2 = WorkingRange(rangeToRemove.endTime, this.endTime)

            result.newRanges = arrayListOf(newRange2)
            result.rangeRemoved = WorkingRange(this.startTime, rangeToRemove.endTime)

        } else if (rangeToRemove.startTime > this.startTime && rangeToRemove.startTime < this.endTime) { //b4

            // remove to end
            // cut overlap

            // keep first
            val newRange1 = WorkingRange(this.startTime, rangeToRemove.startTime)

            result.newRanges = arrayListOf(newRange1)
            result.rangeRemoved = WorkingRange(rangeToRemove.startTime, this.endTime)

        } else {
            // no match at all

            result.newRanges = arrayListOf(this)

        }
        // With no overlap, newRanges holds this same object and rangeRemoved stays null, for
        // example 8 to 12 minus 12 to 13.
        return result
    }


    /**
     * Disjoint ranges collapse to zero length at the later start: 8 to 12 with 14 to 16 gives 14
     * to 14.
     */
    fun intersection(one: WorkingRange): WorkingRange {

        val two = WorkingRange(this.startTime, this.endTime)

        if (one.startTime > two.startTime) {
            two.startTime = one.startTime
        }

        if (one.endTime < two.endTime) {
            two.endTime = one.endTime
        }

        if (two.endTime < two.startTime) {
            two.endTime = two.startTime
        }

        return two
    }


    companion object {


        /**
         * Picks the positive-length range whose centre lies nearest the centre of the break;
         * returns -1 if no range has positive length.
         */
        fun findClosestRangeIndex(ranges: List<WorkingRange>,
                                  breakStart: TimeInterval,
                                  breakEnd: TimeInterval): Int {

            var closestRangeIndex = -1
            var shortestDiff = Integer.MAX_VALUE.toDouble()

            // try to find the range which is matching most or all of a temporal range
            for ((i, range) in ranges.withIndex()) {
                if (range.duration().value > 0.0) {

                    // so we are looking for a range which contains the range we are searching for
                    // this is done by comparing the distance of the centres

                    // centre of temporal range we want to substract
                    val breakCentre = TimeInterval(breakStart.value + (breakEnd.value - breakStart.value) / 2.0).value

                    // centre of range
                    val rangeCentre = TimeInterval(range.startTime.value + (range.endTime.value - range.startTime.value) / 2.0).value

                    // Example: break 12 to 13 has centre 12.5; ranges 8 to 12 and 13 to 17 both
                    // differ by 2.5, and strict < keeps the earlier index.
                    val diff = Math.abs(breakCentre - rangeCentre)

                    // if centres of object and range are matching well,
                    // range is probably the one we want to subtract from
                    if (diff < shortestDiff) {

                        shortestDiff = diff
                        closestRangeIndex = i
                    }
                }
            }

            return closestRangeIndex

        }


        /**
         * Passes run in order of precedence; within a pass the last matching range wins because
         * the loop never breaks.
         */
        fun findRangeToSubstractFrom(ranges: List<WorkingRange>,
                                     breakStart: TimeInterval,
                                     breakEnd: TimeInterval): RangeResult {

            // try to find the range which is matching most or all of a temporal range
            var fit = RangeFit.NO_FIT
            var index = -1

            // try to find range which is fully containing our time range
            for (i in ranges.indices) {
                val range = ranges[i]
                if (range.duration().value > 0.0) {
                    // Bounds here are inclusive, while the overlap passes below use strict bounds.
                    if (range.startTime <= breakStart && range.endTime >= breakEnd) {
                        index = i
                        fit = RangeFit.FIT
                    }
                }
            }

            // still nothing, try to find a time range in our working ranges which is contained in
            if (index == -1) {

                for (i in ranges.indices) {
                    val range = ranges[i]
                    if (range.duration().value > 0.0) {
                        if (range.startTime >= breakStart && range.endTime <= breakEnd) {
                            index = i
                            fit = RangeFit.CONTAINING
                        }
                    }
                }
            }

            // still nothing, try to find a time range where the start is contained in
            if (index == -1) {

                for (i in ranges.indices) {
                    val range = ranges[i]

                    if (range.duration().value > 0.0) {
                        if (breakStart > range.startTime && breakStart < range.endTime) {
                            index = i
                            fit = RangeFit.START_OVERLAP
                        }
                    }
                }
            }

            // still nothing, try to find a time range where the end is contained in
            if (index == -1) {
                for (i in ranges.indices) {
                    val range = ranges[i]
                    if (range.duration().value > 0.0) {
                        if (breakEnd > range.startTime && breakEnd < range.endTime) {
                            index = i
                            fit = RangeFit.END_OVERLAP
                        }
                    }
                }
            }

            // if no satisfying match is found and there are working ranges,
            // we need to create no break. basically we like ranges to just disappear instead
            // of creating a conflict if no clear range is found

            // still nothing, nothing we will fit
            if (index == -1 && ranges.size > 0) {
                // Falls back to index 0 even if that range has zero length.
                index = 0
                fit = RangeFit.NO_FIT
            }

            return RangeResult(index, fit)
        }
    }
}
