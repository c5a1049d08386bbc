/*
 * Same steps as StartEndDummyCallback: stores the picked start and end times on the edited
 * template, redraws the list and reports the change.
 */
package app.zentalin

import app.zentalin.util.TimeInterval

class StartEndDummyCallback2(private val activity: EditTemplateActivity) : OnStartEndCallback {
    override fun startEndCallback(start: TimeInterval, end: TimeInterval) {
        activity.edit.startTimeDummy = start.value
        activity.edit.endTimeDummy = end.value

        activity.adapter?.notifyDataSetChanged()

        activity.inputChanged()
    }
}
