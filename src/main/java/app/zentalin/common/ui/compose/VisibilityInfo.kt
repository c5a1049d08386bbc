/*
 * Reports whether an item is fully visible and what percentage of it shows.
 */
package app.zentalin.common.ui.compose

data class VisibilityInfo(
    val isFullyVisible: Boolean,
    val visiblePercentage: Int,
)
