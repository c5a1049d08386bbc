/*
 * Writes the alert interval picked in the alert fragment into the edited template, then redraws
 * the list and flags the edit.
 */
package app.zentalin

import app.zentalin.util.TimeInterval

class AlertChangedCallback(private val activity: EditTemplateActivity) :
    AlertFragment.OnAlertChanged {
    override fun alertChanged(interval: TimeInterval?) {
        // A null interval stores null as the alert.
        activity.edit.alertDummy = interval?.value

        activity.adapter?.notifyDataSetChanged()

        activity.inputChanged()
    }
}
