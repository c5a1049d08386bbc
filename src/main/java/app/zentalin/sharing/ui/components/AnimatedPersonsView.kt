/*
 * Draws three person avatars with name tags, the outer two sliding outward from behind the larger
 * center one and growing from half to full size the first time it appears. A composition-local
 * flag records that this has run, so later compositions start at the end values and the effect
 * does nothing. Both animatables are read inside graphicsLayer blocks, so the motion changes
 * drawing only, never layout.
 */
package app.zentalin.sharing.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex

import app.zentalin.sharing.ui.invites.list.LocalPersonsAnimationFinishedState
import app.zentalin.sharing.ui.tooltip.SharingTooltipDavid
import app.zentalin.sharing.ui.tooltip.SharingTooltipEmma
import app.zentalin.sharing.ui.tooltip.SharingTooltipSophia

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Damping below 1 lets the values overshoot slightly before settling; the animation ends once it
 * is within 0.01 of its target.
 */
private val AnimationSpec = spring<Float>(
    dampingRatio = 0.7f,
    stiffness = 350f,
    visibilityThreshold = 0.01f
)

/**
 * Shows three persons; on first display the outer two move apart from the center and grow to full size.
 */
@Composable
fun AnimatedPersonsView(modifier: Modifier = Modifier) {
    // Once the animation has been shown, start directly at the final offset and scale.
    val animationFinished = LocalPersonsAnimationFinishedState.current
    val offsetAnimatable = remember { Animatable(if (animationFinished.value) 77f else 0f) }
    val scaleAnimatable = remember { Animatable(if (animationFinished.value) 1f else 0.5f) }

    // Animate views on launch
    LaunchedEffect(Unit) {
        if (animationFinished.value) return@LaunchedEffect

        // The flag is set before the delay, so if the view leaves composition during the wait or
        // mid-animation, the next display jumps straight to the end state instead of replaying.
        animationFinished.value = true

        // Delay, then move and scale
        delay(400)

        // Both launches run in parallel in the effect's scope and are cancelled if the view leaves
        // composition.
        launch { offsetAnimatable.animateTo(77f, animationSpec = AnimationSpec) }
        launch { scaleAnimatable.animateTo(1f, animationSpec = AnimationSpec) }
    }

    // All three start stacked at the center; Emma's higher zIndex keeps her drawn over the others.
    Box(modifier, contentAlignment = Alignment.Center) {
        // David View
        PersonCircleWithNameTag(
            SharingTooltipDavid, size = 75.dp, modifier = Modifier
                .zIndex(1f)
                .graphicsLayer {
                    // Negative moves David left; for example, 77 dp at density 2 becomes 154 px.
                    translationX = -1 * offsetAnimatable.value.dp.toPx()
                    scaleX = scaleAnimatable.value
                    scaleY = scaleAnimatable.value
                }
        )

        // Emma View
        PersonCircleWithNameTag(
            SharingTooltipEmma, size = 90.dp, modifier = Modifier
                .zIndex(2f)
        )

        // Sophia View
        PersonCircleWithNameTag(
            SharingTooltipSophia, size = 75.dp, modifier = Modifier
                .zIndex(1f)
                .graphicsLayer {
                    // Mirrors David's offset to the right.
                    translationX = 1 * offsetAnimatable.value.dp.toPx()
                    scaleX = scaleAnimatable.value
                    scaleY = scaleAnimatable.value
                }
        )
    }
}

/**
 * This will display the person circle and their name tag below, positioned in a column.
 */
@Composable
private fun PersonCircleWithNameTag(
    person: SharingTooltipPerson,
    size: Dp = 100.dp,
    modifier: Modifier = Modifier
) {
    Column(modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // Circular image
        PersonCircle(person = person, modifier = Modifier
            .width(size)
            .aspectRatio(1f))

        PersonNameTag(
            person = person, modifier = Modifier
                .graphicsLayer {
                    // Pulls the tag 10 dp up to overlap the circle; layout still reserves its
                    // unshifted space.
                    translationY = -10.dp.toPx()
                })
    }
}
