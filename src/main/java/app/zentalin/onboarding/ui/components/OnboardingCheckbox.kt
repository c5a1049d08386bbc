/*
 * Draws the onboarding checkbox as one of two images and cross-fades between them when checked
 * changes. The checked icon is tinted with LocalOnboardingCardColor. The unchecked image keeps its
 * drawable's own colors. The caller's modifier goes to whichever image is shown.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import app.zentalin.R
import app.zentalin.onboarding.ui.LocalOnboardingCardColor

@Composable
fun OnboardingCheckbox(
    checked: Boolean,
    modifier: Modifier = Modifier,
) {
    val tint = LocalOnboardingCardColor.current
    // The lambda parameter shadows checked, so each fading frame draws the state it is animating
    // rather than the latest value.
    Crossfade(checked) { checked ->
        if (checked) {
            Icon(
                painterResource(R.drawable.icon_onboarding_check),
                contentDescription = "checked",
                modifier = modifier,
                tint = tint,
            )
        } else {
            Image(
                painterResource(R.drawable.icon_onboarding_check_unclicked),
                contentDescription = "unchecked",
                modifier = modifier,
            )
        }
    }
}
