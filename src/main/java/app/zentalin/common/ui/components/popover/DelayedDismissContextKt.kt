/*
 * Remembers one DelayedDismissContext per composition whose dismiss request reads the newest
 * onDismissRequest through updated state.
 */
@file:JvmName("DelayedDismissContextKt")

package app.zentalin.common.ui.components.popover

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

/**
 * The same instance is kept across recompositions, so a pending callback survives them.
 */
@Composable
fun rememberDelayedDismissContext(onDismissRequest: () -> Unit) =
    rememberUpdatedState(onDismissRequest).let { currentOnDismissRequest ->
        remember {
            // Keyed on nothing; the context always calls the latest onDismissRequest.
            DelayedDismissContext { currentOnDismissRequest.value() }
        }
    }
