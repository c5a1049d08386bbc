/*
 * Brings a review alpha Animatable up to fully opaque over a linear 1500 ms tween, as a suspending
 * function of a CoroutineScope.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * The author and closing-quote fades end at 0, while this one ends at 1.0.
 */
internal class ReviewAlphaAnimation(private val reviewAlpha: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // From 0, the value is 0.5 at 750 ms; from 0.8 it still takes 1500 ms to cover the
        // remaining 0.2.
        val animationSpec = tween<Float>(durationMillis = 1500, easing = LinearEasing)
        return reviewAlpha.animateTo(1.0f, animationSpec);
    }
}
