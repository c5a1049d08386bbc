@file:JvmName("DelayedDismissContextKt")

package app.zentalin.common.ui.components.popover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberDelayedDismissContext(onDismissRequest: () -> Unit) =
    remember {
        // Keyed on nothing, so the first onDismissRequest is kept across recompositions.
        DelayedDismissContext(onDismissRequest)
    }
