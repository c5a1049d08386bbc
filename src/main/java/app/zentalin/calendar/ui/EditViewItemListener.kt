/*
 * Callbacks an edit view sends to its host: navigation, new shifts and rotations, template choice,
 * copy, paste and delete, scrolling and showing cards.
 */
package app.zentalin.calendar.ui

import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.utils.TimeInterval

interface EditViewItemListener {
    fun onMorePressed()
    fun onBackPressed()
    fun onNewShiftPressed()
    fun onNewRotationPressed()
    fun editViewSelectedRotationTemplate(name: String)
    /**
     * Both times are nullable, so a template can be chosen without them.
     */
    fun editViewSelectedTemplate(name: String, startTime: TimeInterval?, endTime: TimeInterval?)
    fun editViewDeletePressed()
    fun editViewCopyPressed()
    fun editViewPastePressed()
    fun scrollEditViewToItem(position: Int, offset: Int)
    fun showCard(card: InteractionFragment)
}
