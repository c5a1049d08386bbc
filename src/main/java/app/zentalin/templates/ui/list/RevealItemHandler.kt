/*
 * Records which item is revealed; passing null closes it, which JobHeaderToggle checks before
 * toggling.
 */
package app.zentalin.templates.ui.list

import androidx.compose.runtime.MutableState

class RevealItemHandler(
    private val revealedItemKey: MutableState<String?>,
) : (String?) -> Unit {
    override fun invoke(key: String?) {
        revealedItemKey.value = key
    }
}
