package app.zentalin.common.ui.components

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.viewinterop.AndroidView
import app.rive.runtime.kotlin.RiveAnimationView
import app.rive.runtime.kotlin.controllers.RiveFileController
import app.rive.runtime.kotlin.core.Loop
import app.rive.runtime.kotlin.core.PlayableInstance

@Composable
fun RiveAnimationComposable(
    riveResId: Int,
    modifier: Modifier = Modifier,
    loop: Loop = Loop.LOOP,
    onEvent: () -> Unit = {},
    onAnimationFinished: () -> Unit = {},
) {
    val context = LocalContext.current
    if (LocalInspectionMode.current) {
        // Visible placeholder while in inspection mode (previews).
        Box(modifier = modifier.background(Color.Magenta))
    } else {
        AndroidView(
            factory = {
                // Falls back to an empty view if the Rive resource can't be loaded.
                runCatching { RiveAnimationView(context).apply {
                    setRiveResource(riveResId, null, null, null, false, loop = loop)
                    // State-machine state changes reach onEvent and a stop reaches
                    // onAnimationFinished. Play, pause and loop notifications are ignored.
                    registerListener(object : RiveFileController.Listener {
                        override fun notifyPlay(animation: PlayableInstance) {}
                        override fun notifyPause(animation: PlayableInstance) {}
                        override fun notifyStop(animation: PlayableInstance) {
                            // A one-shot animation stops once it has played to its end.
                            onAnimationFinished()
                        }
                        override fun notifyLoop(animation: PlayableInstance) {}
                        override fun notifyStateChanged(stateMachineName: String, stateName: String) {
                            // factory runs once per view, so this listener keeps the onEvent from
                            // the first composition.
                            onEvent()
                        }
                    })
                } }
                    .getOrElse { View(context) }
            },
            modifier = modifier,
            update = { view ->
                if (view is RiveAnimationView) {
                    // update runs after factory and again on recomposition, so play can be called
                    // repeatedly. The fallback View is skipped by the type check, and play
                    // failures are swallowed so composition continues.
                    runCatching { view.play() }
                }
            },
        )
    }
}
