/*
 * Declares the actions the edit view hands to its host: showing cards, picking shift or rotation
 * templates, copy, paste and delete, creating entries, navigation, and scrolling the list.
 */
package app.zentalin

import app.zentalin.util.TimeInterval

interface EditViewItemListener {
    fun showCard(card: InteractionFragment)

    fun editViewSelectedTemplate(color: String, start: TimeInterval, duration: TimeInterval)

    fun editViewSelectedRotationTemplate(name: String)

    fun onBackPressed()

    fun editViewPastePressed()

    fun editViewCopyPressed()

    fun editViewDeletePressed()

    fun onNewShiftPressed()

    fun onNewRotationPressed()

    fun onMorePressed()

    fun scrollEditViewToItem(position: Int, offset: Int)
}
