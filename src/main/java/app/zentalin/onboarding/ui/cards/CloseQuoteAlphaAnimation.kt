/*
 * Fades a closing-quote alpha Animatable down to 0 over 1700 ms with linear easing, as a callable
 * suspend function object.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationResult
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope

/**
 * Its timing and target match AuthorAlphaAnimation, so launching both together fades them in step.
 */
internal class CloseQuoteAlphaAnimation(private val closeQuoteAlpha: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // Starting from 0.6, the value falls by 0.6 over 1700 ms and is 0.3 at 850 ms.
        val animationSpec = tween<Float>(durationMillis = 1700, easing = LinearEasing)
        // Suspends the caller until done; a new animateTo or snapTo on closeQuoteAlpha ends this
        // call with a CancellationException.
        return closeQuoteAlpha.animateTo(0.0f, animationSpec);
    }
}
