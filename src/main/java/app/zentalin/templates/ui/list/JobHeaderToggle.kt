package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState

class JobHeaderToggle(
    private val revealedItemKey: MutableState<String?>,
    private val jobExpanded: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A tap first closes a revealed item before toggling the job section
        if (revealedItemKey.value == null) {
            jobExpanded.value = !jobExpanded.value
        } else {
            // Clearing the key uses up the tap, so the section keeps its expanded state.
            revealedItemKey.value = null
        }
    }
}
