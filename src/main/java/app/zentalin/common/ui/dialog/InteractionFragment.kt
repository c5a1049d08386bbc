/*
 * Base class for sheet cards built on SuperSheetFragment. A subclass passes its root layout to
 * setupCard. After that, taps outside the inner fragment_main view dismiss the card, and the
 * layout keeps its old bounds while the drag view reports it is moving. The class also gives
 * accessors for shared utilities, plus hooks that subclasses can override.
 */
package app.zentalin.common.ui.dialog

import android.view.View
import android.view.ViewGroup
import app.zentalin.R
import app.zentalin.common.ui.components.sheets.SuperSheetFragment
import app.zentalin.common.ui.view.DragLayout
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import java.util.UUID

open class InteractionFragment : SuperSheetFragment() {
    private var mainLayout: ViewGroup? = null
    private var dragView: DragLayout? = null

    /**
     * Random per instance and set once in init; outside code can read it but not change it.
     */
    var fragmentUuid: String = ""
        private set

    private var dimAlphaMax = 0.15f

    init {
        fragmentUuid = UUID.randomUUID().toString()
    }

    fun setupCard(layout: ViewGroup) {
        mainLayout = layout

        mainLayout?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                    changedView: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
            ) {
                // Keep the previous bounds while the card is being dragged
                if (dragView != null && dragView!!.isMoving) {
                    changedView.top = oldTop
                    changedView.bottom = oldBottom
                    changedView.left = oldLeft
                    changedView.right = oldRight
                }
            }
        })

        // A tap on the root outside the card dismisses it. The empty listener below stops taps
        // inside fragment_main from reaching this one.
        layout.setOnClickListener {
            dismiss()
        }

        // Consume clicks on the card so they don't dismiss the fragment
        layout.findViewById<View>(R.id.fragment_main).setOnClickListener {

        }
    }

    /**
     * activity!! throws when the fragment is not attached, so call this and calUtil only between
     * attach and detach. preferences() has the same limit through requireContext.
     */
    fun viewUtil(): ViewUtil {
        return ViewUtil.get(activity!!)
    }

    fun calUtil(): CalUtil {
        return CalUtil.get(activity!!)
    }

    fun preferences(): Preferences {
        return Preferences.get(requireContext())
    }

    /** Closes the card; the sheet animates out before it is dismissed. */
    open fun closeView() = dismiss()

    /** Views that scroll inside the card. */
    open fun skipDragViews(): ArrayList<View>? = null
}
