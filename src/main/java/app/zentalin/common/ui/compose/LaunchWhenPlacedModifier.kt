/*
 * Starts a suspend block after the element is first placed. onPlaced sets a remembered flag, which
 * restarts the LaunchedEffect keyed on it; the flag never resets, so later placements do not
 * relaunch the block.
 */
package app.zentalin.common.ui.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced

@Composable
fun Modifier.launchWhenPlaced(block: suspend () -> Unit): Modifier {
    val isPlaced = remember { mutableStateOf(false) }
    LaunchedEffect(isPlaced.value) {
        if (isPlaced.value) {
            block()
        }
    }
    return this.onPlaced { isPlaced.value = true }
}
