/*
 * Diffs a list of fixed size in which every item keeps its identity and only positions in updates
 * count as changed. For example, updates {2, 5} yields change events for rows 2 and 5 only.
 */
package app.zentalin

import androidx.recyclerview.widget.DiffUtil

class MonthDiffCallback(
    private val itemCount: Int,
    private val updates: Set<Int>,
) : DiffUtil.Callback() {

    override fun getOldListSize() = itemCount

    override fun getNewListSize() = itemCount

    override fun areItemsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int,
    ) = true

    override fun areContentsTheSame(
        oldItemPosition: Int,
        newItemPosition: Int,
    ) = newItemPosition !in updates
}
