/*
 * Models a span between two TimeInterval values and supports subtracting another span, clipping to
 * another span, and picking which span in a list a break should be taken from. removeRange returns
 * the remaining pieces and the part actually removed in a WorkingRangeRemoveResult. The companion
 * helpers skip ranges of zero or negative duration and return an index into the given list. The
 * constructor only logs an end before the start; it does not reject it.
 */
package app.zentalin.db

import android.content.Context
import app.zentalin.util.Log
import app.zentalin.util.TimeInterval

class WorkingRange(
    startTime: TimeInterval,
    endTime: TimeInterval
) {
    /**
     * Both bounds are mutable (intersection relies on this), and the init check does not run again
     * after they change.
     */
    var startTime = startTime
    var endTime = endTime

    init {
        if (this.endTime < this.startTime) {
            Log.e("invalid working range. start: " + this.startTime + ", end: " + endTime)
        }
    }

    fun duration() : TimeInterval {
        return endTime - startTime
    }

    fun startTimeFormatted(context: Context) : String {
        return startTime.formattedTime(context)
    }

    fun endTimeFormatted(context: Context) : String {
        return endTime.formattedTime(context)
    }

    /**
     * startingAt is not clamped to startTime, so the result can exceed duration().
     */
    fun duration(startingAt: TimeInterval) : TimeInterval {
        return endTime - startingAt
    }


    /**
     * Cases are tested in order: strictly inside splits in two, covering removes everything,
     * ending inside keeps the tail, starting inside keeps the head. Example: 9–17 minus 12–13
     * gives 9–12 and 13–17, and 9–17 minus 9–12 falls to the third case, leaving 13... rather
     * 12–17.
     */
    fun removeRange(rangeToRemove: WorkingRange) : WorkingRangeRemoveResult {
        val result = WorkingRangeRemoveResult()
        if (startTime < rangeToRemove.startTime && endTime > rangeToRemove.endTime) {
            result.newRanges = arrayListOf(
                WorkingRange(this.startTime, rangeToRemove.startTime),
                WorkingRange(rangeToRemove.endTime, this.endTime)
            )
            // In the split case the removed range is the argument object itself, not a copy.
            result.rangeRemoved = rangeToRemove
        } else if (rangeToRemove.startTime <= startTime && rangeToRemove.endTime >= endTime) {
            result.newRanges = arrayListOf()
            result.rangeRemoved = WorkingRange(this.startTime, this.endTime)
        } else if (rangeToRemove.endTime > startTime && rangeToRemove.endTime < endTime) {
            val startTime = rangeToRemove.endTime
            result.newRanges = arrayListOf(WorkingRange(startTime, this.endTime))
            result.rangeRemoved = WorkingRange(this.startTime, startTime)
        } else if (rangeToRemove.startTime > startTime && rangeToRemove.startTime < endTime) {
            val endTime = rangeToRemove.startTime
            result.newRanges = arrayListOf(WorkingRange(this.startTime, endTime))
            result.rangeRemoved = WorkingRange(endTime, this.endTime)
        } else {
            // No overlap, including ranges that only touch such as 9–12 minus 12–13: the list
            // holds this same instance and rangeRemoved stays null.
            result.newRanges = arrayListOf(this)
        }

        return result
    }

    fun intersection(other: WorkingRange) : WorkingRange {
        val intersection = WorkingRange(startTime, endTime)
        // Takes the later start and the earlier end. Example: 9–17 with 15–20 gives 15–17, while
        // 9–17 with 18–20 gives 18–17, which the clamp below turns into 18–18.
        if (other.startTime > intersection.startTime) {
            intersection.startTime = other.startTime
        }
        if (other.endTime < intersection.endTime) {
            intersection.endTime = other.endTime
        }
        // if there is no intersection, we end up with a range with duration zero
        if (intersection.endTime < intersection.startTime) {
            intersection.endTime = intersection.startTime
        }

        return intersection
    }

    companion object {
        /**
         * Compares the break's midpoint with each positive range's midpoint and keeps the smallest
         * gap. Ties keep the earlier index because the comparison is strict. Example: break 12–13
         * (midpoint 12.5) against 9–12 (gap 2) and 13–17 (gap 2.5) gives 0. It returns -1 for an
         * empty list or when no range has positive duration.
         */
        fun findClosestRangeIndex(ranges: List<WorkingRange>, breakStart: TimeInterval,
                                  breakEnd: TimeInterval) : Int {
            var min = Int.MAX_VALUE.toDouble()
            var closestRangeIndex = -1
            for ((i, range) in ranges.withIndex()) {
                if (range.duration().value > 0) {
                    val diff = Math.abs(
                        (breakStart.value + (breakEnd.value - breakStart.value) / 2)
                                - (range.startTime.value + (range.endTime.value - range.startTime.value) / 2))
                    if (diff < min) {
                        min = diff
                        closestRangeIndex = i
                    }
                }
            }

            return closestRangeIndex
        }

        /**
         * Passes run in priority FIT, CONTAINING, START_OVERLAP, END_OVERLAP, and later passes run
         * only if earlier ones found nothing. Within a pass the last match wins, since the loops
         * never break. Example: ranges 9–12 and 13–17 with break 11–14 give index 0 with
         * START_OVERLAP.
         */
        fun findRangeToSubstractFrom(ranges: List<WorkingRange>,
                                     breakStart: TimeInterval,
                                     breakEnd: TimeInterval) : RangeResult {
            var fit = RangeFit.NO_FIT
            var rangeToRemoveFromIndex = -1
            for ((i, range) in ranges.withIndex()) {
                if (range.duration().value > 0) {
                    // FIT: the break lies entirely within this range, boundaries included.
                    if (range.startTime <= breakStart && range.endTime >= breakEnd) {
                        fit = RangeFit.FIT
                        rangeToRemoveFromIndex = i
                    }
                }
            }
            // containing
            if (rangeToRemoveFromIndex == -1) {
                for ((i, range) in ranges.withIndex()) {
                    if (range.duration().value > 0) {
                        // CONTAINING: the break covers this whole range.
                        if (range.startTime >= breakStart && range.endTime <= breakEnd) {
                            fit = RangeFit.CONTAINING
                            rangeToRemoveFromIndex = i
                        }
                    }
                }
            }
            // overlapping start
            if (rangeToRemoveFromIndex == -1) {
                for ((i, range) in ranges.withIndex()) {
                    if (range.duration().value > 0) {
                        if (breakStart > range.startTime && breakStart < range.endTime) {
                            fit = RangeFit.START_OVERLAP
                            rangeToRemoveFromIndex = i
                        }
                    }
                }
            }
            // overlapping end
            if (rangeToRemoveFromIndex == -1) {
                for ((i, range) in ranges.withIndex()) {
                    if (range.duration().value > 0) {
                        if (breakEnd > range.startTime && breakEnd < range.endTime) {
                            fit = RangeFit.END_OVERLAP
                            rangeToRemoveFromIndex = i
                        }
                    }
                }
            }

            // no fitting range: fall back to the first range
            if (rangeToRemoveFromIndex == -1 && ranges.size > 0) {
                fit = RangeFit.NO_FIT
                // Index 0 is returned even if that range has zero duration, which every pass above
                // skips. An empty list keeps -1.
                rangeToRemoveFromIndex = 0
            }

            return RangeResult(rangeToRemoveFromIndex, fit)
        }

    }
}
