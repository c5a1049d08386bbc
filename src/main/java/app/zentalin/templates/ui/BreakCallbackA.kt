/*
 * Copies the start, duration and work-time flag from the break keyboard into the break object held
 * by the reference. It then updates the break rows and redraws the activity's list before
 * reporting the changed input.
 */
package app.zentalin.templates.ui

import app.zentalin.common.data.dummy.BreakDummy
import app.zentalin.common.ui.keyboard.OnBreakCallback
import app.zentalin.common.utils.TimeInterval
import kotlin.jvm.internal.Ref

class BreakCallbackA(
    private val breakRef: Ref.ObjectRef<Any>,
    private val adapter: EditTemplateActivity.EditTemplateAdapter,
    private val activity: EditTemplateActivity
) : OnBreakCallback {
    /**
     * breakRef.element must hold a BreakDummy; any other value makes each cast throw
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

        // The break rows are updated first, and then the whole list is redrawn.
        adapter.breakRowChanged()
        activity.adapter?.notifyDataSetChanged()
        activity.inputChanged()
    }
}
