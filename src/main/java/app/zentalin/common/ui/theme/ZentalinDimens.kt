package app.zentalin.common.ui.theme

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * A data class that holds several dimension values used across the app.
 */
data class ZentalinDimens(
    val contentPadding: Dp = 20.dp,
    val mediumContentPadding: Dp = 15.dp,
    val smallContentPadding: Dp = 10.dp,
    val tinyContentPadding: Dp = 5.dp,

    val formInnerPadding: Dp = 20.dp,

    ///Sheet padding (below top bar)
    val sheetTopContentPadding: Dp = 34.dp,
    val navButtonSize: Dp = 44.dp,
    val footerNavBarMinPadding: Dp = 25.dp,

    val tabBarMaxWidth: Dp = 600.dp,
)

/**
 * With no provider, falls back to ZentalinDimens built with its default arguments.
 */
val LocalZentalinDimens = staticCompositionLocalOf { ZentalinDimens() }
