package app.zentalin.event.ui

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil callback for the month list. Items whose position is in [updates] count as changed,
 * all others as unchanged.
 *
 * @param itemCount Count of all items
 * @param updates Positions of the changed items
 */
class VisibleItemsDiffCallback(
    private val itemCount: Int,
    private val updates: Set<Int>
) : DiffUtil.Callback() {
    /**
     * Old and new sizes are equal, so the diff yields only change events, never inserts, removes
     * or moves.
     */
    override fun getOldListSize(): Int {
        return itemCount
    }

    override fun getNewListSize(): Int {
        return itemCount
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Every position maps to itself.
        return true
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Old and new positions always match, so checking the new one suffices.
        return !updates.contains(newItemPosition)
    }
}
