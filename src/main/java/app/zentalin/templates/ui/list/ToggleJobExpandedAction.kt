package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState

// A click on the header first closes a revealed item; only then it toggles the job section.
internal class ToggleJobExpandedAction(
    private val revealedItemKey: MutableState<String?>,
    private val jobExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // While an item is revealed, the click only closes it and the section keeps its current
        // state.
        if (revealedItemKey.value == null) {
            jobExpanded.value = !jobExpanded.value
        } else {
            revealedItemKey.value = null
        }
    }
}
