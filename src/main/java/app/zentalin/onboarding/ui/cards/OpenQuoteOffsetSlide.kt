/*
 * Slides the given Animatable linearly to -20 over 1300 ms and suspends the caller until the run
 * finishes.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * The run is shorter than the 1700 ms runs in the other files. From 0, the value is -10 at 650 ms.
 */
suspend fun openQuoteOffsetSlide(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = -20.0f,
        animationSpec = tween(
            durationMillis = 1300,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
