/*
 * Fades a closing-quote alpha Animatable linearly to 0.6 over 1500 ms, leaving it partly
 * transparent, with the same duration as the review offset.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween

/**
 * Stops at 0.6 alpha, so the quote mark stays partly transparent. Linear over 1500 ms.
 *
 * Starting at 0, alpha reaches 0.3 at 750 ms because the easing is linear.
 */
internal suspend fun animateCloseQuoteAlpha(closeQuoteAlpha: Animatable<Float, AnimationVector1D>) =
    closeQuoteAlpha.animateTo(
        targetValue = 0.6f, // Final alpha
        animationSpec = tween(
            durationMillis = 1500,
            easing = LinearEasing,
        ),
    )
