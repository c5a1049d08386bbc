/*
 * Writes the start and end times from the start/end keyboard into the edited template. It then
 * redraws the list and reports the changed input.
 */
package app.zentalin.templates.ui

import app.zentalin.common.ui.keyboard.OnStartEndCallback
import app.zentalin.common.utils.TimeInterval

class StartEndCallbackA(private val activity: EditTemplateActivity): OnStartEndCallback {
    override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
        activity.edit.startTime = start.value
        activity.edit.endTime = end.value
        activity.adapter?.notifyDataSetChanged()
        activity.inputChanged()
    }
}
