/*
 * Slides an author offset Animatable to -40 along a linear 1700 ms tween, exposed as a suspending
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
 * While this runs, reading authorOffset.value elsewhere sees the value of the current frame.
 */
internal class AuthorOffsetAnimation(private val authorOffset: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> AnimationResult<Float, AnimationVector1D> {
    override suspend fun invoke(scope: CoroutineScope): AnimationResult<Float, AnimationVector1D> {
        // Linear easing moves the value evenly: from 0 it is -20 at 850 ms and -40 at 1700 ms.
        val animationSpec = tween<Float>(durationMillis = 1700, easing = LinearEasing)
        // The returned AnimationResult carries the end state and the end reason, which is Finished
        // normally or BoundReached if bounds on the Animatable stop it earlier.
        return authorOffset.animateTo(-40.0f, animationSpec);
    }
}
