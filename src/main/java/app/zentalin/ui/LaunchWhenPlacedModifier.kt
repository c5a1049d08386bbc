/*
 * Runs a suspending block once the node is first placed, by setting remembered state from the
 * onPlaced callback so the LaunchedEffect keyed on it restarts.
 */
package app.zentalin.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced

@Composable
fun Modifier.launchWhenPlaced(block: suspend () -> Unit): Modifier {
    var isPlaced by remember { mutableStateOf(false) }
    LaunchedEffect(isPlaced) {
        // The effect also runs at first composition, before placement; this check skips that run.
        if (isPlaced) {
            block()
        }
    }
    return onPlaced { isPlaced = true }
}
