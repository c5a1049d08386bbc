/*
 * Produces a new Compose mutable state seeded with showJob on each call, so every caller gets its
 * own separate state.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class JobExpandedStateFactory(
    private val showJob: Boolean,
) : Function0<MutableState<Boolean>> {
    override operator fun invoke(): MutableState<Boolean> {
        return mutableStateOf(showJob)
    }
}
