/*
 * Fades an author alpha Animatable linearly to fully opaque (1) over 1700 ms, the same duration as
 * the author offset.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Fades to full opacity over 1700 ms and returns only when the animation ends or is cancelled.
 *
 * Suspends until the fade ends; if cancelled, the value stays where it stopped.
 */
internal suspend fun animateAuthorAlpha(authorAlpha: Animatable<Float, AnimationVector1D>) =
    authorAlpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(
            durationMillis = 1700,
            easing = LinearEasing,
        ),
    )
