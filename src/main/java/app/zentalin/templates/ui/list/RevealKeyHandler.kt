/*
 * Stores the given key in revealedItemKey, the shared state that marks which item is revealed.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState

internal class RevealKeyHandler(
    private val revealedItemKey: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(key: String) {
        revealedItemKey.value = key
    }
}
