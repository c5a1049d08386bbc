/*
 * Pairs the index of a chosen working range with how it fits.
 */
package app.zentalin.common.domain.model

class RangeResult(index: Int, fit: RangeFit) {
    val rangeIndex: Int
    val rangeFit: RangeFit

    init {
        this.rangeIndex = index
        this.rangeFit = fit
    }
}
