/*
 * Ripple configurations use white for dark and gray for light, both keeping the default ripple
 * alpha, and are exposed through a static composition local that defaults to light.
 */
package app.zentalin.ui.theme

import androidx.compose.material3.RippleConfiguration
import androidx.compose.material3.RippleDefaults
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

internal val LocalZentalinRipples =
    staticCompositionLocalOf<RippleConfiguration> { LightRippleScheme }

internal val DarkRippleScheme: RippleConfiguration =
    RippleConfiguration(Color.White, RippleDefaults.RippleAlpha)

internal val LightRippleScheme: RippleConfiguration =
    RippleConfiguration(Color.Gray, RippleDefaults.RippleAlpha)
