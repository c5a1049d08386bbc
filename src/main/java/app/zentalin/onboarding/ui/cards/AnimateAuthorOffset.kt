/*
 * Slides an author offset Animatable linearly to -20 over 1700 ms, the same timing as the author
 * alpha fade.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Same -20 target as the review offset, but over 1700 ms to match the author fade.
 *
 * Starting at 0, the value changes by about 1.18 every 100 ms.
 */
internal suspend fun animateAuthorOffset(authorOffset: Animatable<Float, AnimationVector1D>) =
    authorOffset.animateTo(
        targetValue = -20f, // Final position
        animationSpec = tween(
            durationMillis = 1700,
            easing = LinearEasing,
        ),
    )
