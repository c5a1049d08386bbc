/*
 * Slides the given Animatable linearly to -20 over 1200 ms and suspends the caller until the run
 * finishes.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * This is the shortest run in the set. From 0, the value is -5 at 300 ms and -10 at 600 ms.
 */
suspend fun starsOffsetSlide(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = -20.0f,
        animationSpec = tween(
            durationMillis = 1200,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
