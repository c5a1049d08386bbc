/*
 * Fades an author alpha Animatable to fully transparent over a fixed linear tween, packaged as an
 * object that can be called as a suspending function.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Wraps an Animatable passed in by the caller; invoking it suspends until the value reaches 0, or
 * until another animation on the same Animatable cancels this one with a CancellationException.
 */
internal class AuthorAlphaAnimation(private val authorAlpha: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // A tween's duration is fixed rather than speed-based: from 1.0, linear easing gives 0.5
        // after 850 ms and 0 at 1700 ms, and starting from 0.4 still takes the full 1700 ms.
        val animationSpec = tween<Float>(durationMillis = 1700, easing = LinearEasing)
        return authorAlpha.animateTo(0.0f, animationSpec);
    }
}
