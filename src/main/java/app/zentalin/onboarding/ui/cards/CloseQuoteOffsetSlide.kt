/*
 * Slides the given Animatable linearly to -40 over 1700 ms and returns once the animation result
 * is ready.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * The rate stays constant because of LinearEasing. From 0, the value moves about -2.35 every 100
 * ms and is -20 at 850 ms.
 */
suspend fun closeQuoteOffsetSlide(animatable: Animatable<Float, AnimationVector1D>) =
    animatable.animateTo(
        targetValue = -40.0f,
        animationSpec = tween(
            durationMillis = 1700,
            delayMillis = 0,
            easing = LinearEasing,
        ),
    )
