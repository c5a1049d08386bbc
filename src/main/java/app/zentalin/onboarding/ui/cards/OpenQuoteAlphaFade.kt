/*
 * Moves the given Animatable linearly to 0.6, not 1, over 1300 ms and suspends until the run ends.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * The end value stops below full, so from 0 the value reaches 0.3 at 650 ms and then holds at 0.6.
 */
suspend fun openQuoteAlphaFade(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = 0.6f,
        animationSpec = tween(
            durationMillis = 1300,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
