/*
 * Adds two PaddingValues edge by edge, so composable code can combine padding sets with the plus
 * operator.
 */
package app.zentalin.common.ui.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalLayoutDirection

/**
 * Composable because it reads LocalLayoutDirection, which resolves start and end for the current
 * direction before summing; for example, start 8dp plus start 4dp gives 12dp, while top and bottom
 * add directly.
 */
@Composable
operator fun PaddingValues.plus(other: PaddingValues): PaddingValues =
    with(LocalLayoutDirection.current) {
        PaddingValues(
            start = calculateStartPadding(this) + other.calculateStartPadding(this),
            top = calculateTopPadding() + other.calculateTopPadding(),
            end = calculateEndPadding(this) + other.calculateEndPadding(this),
            bottom = calculateBottomPadding() + other.calculateBottomPadding()
        )
    }
