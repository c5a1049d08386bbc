/*
 * Supplies a fixed default card color, Compose's predefined magenta.
 */
package app.zentalin.onboarding.ui

import androidx.compose.ui.graphics.Color

fun onboardingCardColorDefault(): Color {
    return Color.Magenta
}
