/*
 * Writes the values chosen on the break keyboard into the referenced break object. It then
 * refreshes the break rows and the activity list, and reports the change.
 */
package app.zentalin.templates.ui

import app.zentalin.common.data.dummy.BreakDummy
import app.zentalin.common.ui.keyboard.OnBreakCallback
import app.zentalin.common.utils.TimeInterval
import kotlin.jvm.internal.Ref

class BreakCallbackB(
    private val breakRef: Ref.ObjectRef<Any>,
    private val adapter: EditTemplateActivity.EditTemplateAdapter,
    private val activity: EditTemplateActivity
) : OnBreakCallback {
    /**
     * Each of the three casts needs breakRef.element to be a BreakDummy, or it throws
     * ClassCastException.
     */
    override fun breakCallback(
        start: TimeInterval,
        duration: TimeInterval,
        workTime: Boolean
    ) {
        (breakRef.element as BreakDummy).startTime = start.value
        (breakRef.element as BreakDummy).duration = duration.value
        (breakRef.element as BreakDummy).workTime = workTime
        // The break rows are refreshed before the outer list is redrawn.
        adapter.breakRowChanged()
        activity.adapter?.notifyDataSetChanged()
        activity.inputChanged()
    }
}
