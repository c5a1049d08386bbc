/*
 * Applies a horizontal shake to its element, with a reject haptic, each time the trigger value
 * changes after first composition. The offset is animated in a coroutine and read back when
 * drawing.
 */
package app.zentalin.common.ui.compose

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

@Composable
fun Modifier.shake(trigger: Boolean): Modifier {
    val offset = remember { Animatable(0f) }
    val hapticFeedback = LocalHapticFeedback.current
    // Remembered so it survives recomposition; the first effect run clears it, so only later
    // trigger changes shake.
    val isInitial = remember { mutableStateOf(true) }

    LaunchedEffect(trigger) {
        // Skip animation on initial composition
        if (isInitial.value) {
            isInitial.value = false
            return@LaunchedEffect
        }

        hapticFeedback.performHapticFeedback(HapticFeedbackType.Reject)
        // Three swings of +10 then -10 dp, then a return to 0, take seven 50 ms steps, about 350
        // ms in all.
        repeat(3) {
            offset.animateTo(10f, tween(50))
            offset.animateTo(-10f, tween(50))
        }
        offset.animateTo(0f, tween(50))
    }

    return graphicsLayer {
        // The offset is stored in dp and converted to pixels here, and graphicsLayer moves only
        // the drawing, not the layout.
        translationX = offset.value.dp.toPx()
    }
}
