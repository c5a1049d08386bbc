/*
 * Reports that the list kept its size and every item's identity, so DiffUtil emits only change
 * events, and only for positions in updates.
 */
package app.zentalin.calendar.ui

import androidx.recyclerview.widget.DiffUtil

class VisibleItemsDiffCallback(
    private val itemCount: Int,
    private val updates: Set<Int>,
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = itemCount

    override fun getNewListSize(): Int = itemCount

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean = true

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        !updates.contains(newItemPosition)
}
