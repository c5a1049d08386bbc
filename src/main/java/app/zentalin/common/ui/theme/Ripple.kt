/*
 * Gives ripples a white tint in dark mode and gray in light mode, both at the library's default
 * alpha, through a static composition local that falls back to the light configuration.
 */
package app.zentalin.common.ui.theme

import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.RippleDefaults
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

val DarkRippleScheme = RippleConfiguration(
    color = Color.White,
    rippleAlpha = RippleDefaults.RippleAlpha
)
val LightRippleScheme = RippleConfiguration(
    color = Color.Gray,
    rippleAlpha = RippleDefaults.RippleAlpha
)

val LocalZentalinRipples: ProvidableCompositionLocal<RippleConfiguration> = staticCompositionLocalOf {
    LightRippleScheme
}
