/*
 * Categories that a RangeResult pairs with a range index.
 */
package app.zentalin.db

enum class RangeFit { FIT, CONTAINING, START_OVERLAP, END_OVERLAP, NO_FIT }
