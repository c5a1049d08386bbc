/*
 * Stores the start and end times picked on the keyboard in the edited template. It then refreshes
 * the list and reports the change.
 */
package app.zentalin.templates.ui

import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.utils.TimeInterval

class StartEndCallbackB(private val activity: EditTemplateActivity): OnStartEndCallback {
    override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
        activity.edit.startTime = start.value
        activity.edit.endTime = end.value
        activity.adapter?.notifyDataSetChanged()
        activity.inputChanged()
    }
}
