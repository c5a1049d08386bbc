/*
 * Defines shared Compose transitions: a plain crossfade for swapping content, and four
 * slide-plus-fade lambdas that extend AnimatedContentTransitionScope, for forward and back
 * navigation. Going forward, content enters from the right and exits to the left. The pop pair
 * mirrors this, so going back reverses the direction. All four share one offset and one duration,
 * so changing a constant changes every slide transition together.
 */
package app.zentalin.common.ui.compose

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith

/**
 * The offset lambdas return pixels, not dp, so this is a 300 px shift whatever the screen density.
 */
private const val slideInOutTransitionOffset: Int = 300

/**
 * Both the slide and the fade use this duration, so the two effects finish together.
 */
private const val transitionDuration = 300 // ms

/**
 * Uses the library's default fade specs, not transitionDuration.
 */
val fadeInFadeOutAnimation: ContentTransform = fadeIn() togetherWith fadeOut()

val enterTransition: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    slideInHorizontally(
        initialOffsetX = { slideInOutTransitionOffset },
        animationSpec = tween(transitionDuration)
    ) + fadeIn(animationSpec = tween(transitionDuration))
}

val exitTransition: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    slideOutHorizontally(
        targetOffsetX = { slideInOutTransitionOffset * -1 },
        animationSpec = tween(transitionDuration)
    ) + fadeOut(animationSpec = tween(transitionDuration))
}

val popEnterTransition: AnimatedContentTransitionScope<*>.() -> EnterTransition = {
    slideInHorizontally(
        initialOffsetX = { slideInOutTransitionOffset * -1 },
        animationSpec = tween(transitionDuration)
    ) + fadeIn(animationSpec = tween(transitionDuration))
}

val popExitTransition: AnimatedContentTransitionScope<*>.() -> ExitTransition = {
    slideOutHorizontally(
        targetOffsetX = { slideInOutTransitionOffset },
        animationSpec = tween(transitionDuration)
    ) + fadeOut(animationSpec = tween(transitionDuration))
}
