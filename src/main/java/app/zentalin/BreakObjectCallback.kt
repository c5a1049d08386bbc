/*
 * Applies the start, duration and paid flag from a break editor to an existing break held in a
 * shared reference, then rebuilds the break rows, redraws the list and flags the edit.
 */
package app.zentalin

import app.zentalin.db.BreakDummy
import app.zentalin.util.TimeInterval
import kotlin.jvm.internal.Ref

class BreakObjectCallback(
    private val breakObject: Ref.ObjectRef<Any?>,
    private val templateAdapter: EditTemplateActivity.EditTemplateAdapter,
    private val activity: EditTemplateActivity

) : OnBreakCallback {
    /**
     * The break is read from the reference when the callback fires, so the element must be a
     * BreakDummy by then or the casts throw.
     */
    override fun breakCallback(start: TimeInterval, duration: TimeInterval, paid: Boolean) {
        (breakObject.element as BreakDummy).startTimeDummy = start.value
        (breakObject.element as BreakDummy).durationDummy = duration.value
        (breakObject.element as BreakDummy).workTimeDummy = paid

        templateAdapter.breakRowChanged()

        // update recycler view
        activity.adapter?.notifyDataSetChanged()

        activity.inputChanged()
    }
}
