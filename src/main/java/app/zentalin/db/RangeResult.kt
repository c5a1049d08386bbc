/*
 * Mutable pair of a range index and its RangeFit category.
 */
package app.zentalin.db

class RangeResult(index: Int, fit: RangeFit) {
    var rangeIndex: Int = index
    var rangeFit: RangeFit = fit
}
