/*
 * Gives rememberSaveable an initializer that builds the expanded flag from the job's starting
 * visibility.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal class GroupedTemplateListJobExpandedState(
    private val showJob: Boolean,
) : (() -> MutableState<Boolean>) {
    override fun invoke(): MutableState<Boolean> {
        return mutableStateOf(value = showJob)
    }
}
