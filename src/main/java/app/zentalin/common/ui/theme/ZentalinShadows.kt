package app.zentalin.common.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp

/**
 * A data class that holds reusable shadow styles for consistent elevation and depth effects
 * across the application.
 *
 * @property default The standard elevation shadow (radius: 18.dp, vertical offset: 2.dp).
 * @property elevated The enhanced elevation shadow (radius: 10.dp).
 */
data class ZentalinShadows(
    val default: Shadow = Shadow(
        radius = 18.dp,
        color = Color.Black,
        offset = DpOffset(x = 0.dp, y = 2.dp),
        alpha = 0.10f
    ),
    val elevated: Shadow = Shadow(
        radius = 10.dp,
        color = Color.Black,
        alpha = 0.05f
    ),
)
