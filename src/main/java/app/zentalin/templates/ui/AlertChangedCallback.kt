/*
 * Stores the alert interval chosen in the alert fragment on the edited template, then refreshes
 * the list and reports the changed input.
 */
package app.zentalin.templates.ui

import app.zentalin.common.alert.ui.AlertFragment
import app.zentalin.common.utils.TimeInterval

class AlertChangedCallback(private val activity: EditTemplateActivity): AlertFragment.OnAlertChanged {
    override fun alertChanged(interval: TimeInterval?) {
        // A null interval stores null, which clears the alert.
        activity.edit.alert = interval?.value

        activity.adapter?.notifyDataSetChanged()
        activity.inputChanged()
    }
}
