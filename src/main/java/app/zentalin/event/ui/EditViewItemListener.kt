/*
 * Defines the callbacks an edit view uses to talk to its host. Through them it reports template
 * and rotation choices, new-shift and more presses, copy, paste and delete actions and back
 * navigation. It also asks the host to show cards, show or hide an info banner and scroll to an
 * item.
 */
package app.zentalin.event.ui

import android.graphics.drawable.Drawable

import app.zentalin.R
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.utils.TimeInterval

interface EditViewItemListener {
    fun editViewSelectedTemplate(templateUUID: String?, startTime: TimeInterval?, endTime: TimeInterval?)
    fun editViewSelectedRotationTemplate(rotationUUID: String?)

    fun showCard(fragment: InteractionFragment)

    fun onMorePressed()
    fun onNewShiftPressed(calendarId: String?)
    fun onNewRotationPressed()

    fun editViewDeletePressed()
    fun editViewCopyPressed()
    fun editViewPastePressed()

    /**
     * frameColor and textColor default to theme attribute ids from R.attr, not to resolved colour
     * values.
     */
    fun showEditInfo(text: String, drawable: Drawable?, frameColor: Int = R.attr.selectionColor, textColor: Int = R.attr.textColorWhite)
    fun hideEditInfo(animated: Boolean)

    fun onBackPressed()

    fun scrollEditViewToItem(position: Int, offset: Int)
}
