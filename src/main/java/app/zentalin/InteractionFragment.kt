/*
 * Base dialog fragment for draggable cards. Subclasses list their scrollable views through
 * skipDragViews, and shouldCaptureDrag uses those views' scroll state and the touch's screen y to
 * decide whether a drag may start. setupCard must be given the card's root layout: a tap on the
 * root closes the card, and a layout listener holds the root's bounds while dragView reports it is
 * moving. Showing and hiding cards goes through the hosting BaseActivity, which is told which card
 * to hide by this fragment's random fragmentUuid.
 */
package app.zentalin

import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.util.CalUtil
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.view.DragLayout
import java.util.UUID

open class InteractionFragment() : DialogFragment() {
    val dimAlphaMax = 0.15f

    private var mainLayout: ViewGroup? = null
    private var dragView: DragLayout? = null
    val fragmentUuid = UUID.randomUUID().toString()

    /**
     * Returns false as soon as one listed view is not at its top and the touch y is at or below
     * that view's top edge on screen. For example, a RecyclerView with offset 40 whose top is at
     * y=300 blocks a touch at y=320 but not one at y=250. Listed views of any other type always
     * count as not scrolled up.
     */
    open fun shouldCaptureDrag(x: Int, y: Int): Boolean {
        val skipViews: ArrayList<View>? = skipDragViews()
        if (skipViews != null) {
            for (view in skipViews) {
                /** Only scroll views that are scrolled to the top count as scrolled up */
                var scrolledUp = false

                if (view is RecyclerView) {
                    scrolledUp = view.computeVerticalScrollOffset() == 0
                }
                if (view is NestedScrollView) {
                    scrolledUp = view.scrollY == 0
                }
                if (!scrolledUp) {
                    /** Do not drag when the touch is at or below the top of this view */
                    val location = IntArray(2)
                    view.getLocationOnScreen(location)
                    if (y >= location[1]) {
                        return false
                    }
                }
            }
        }
        return true
    }

    fun setupCard(view: ViewGroup) {
        val viewUtil = ViewUtil.get(view.context)
        mainLayout = view

        // While a drag is moving, each layout pass is undone by restoring the previous bounds, so
        // relayout does not shift the card during the drag.
        view.addOnLayoutChangeListener { iv, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            dragView?.apply {
                if (isMoving) {
                    iv.top = oldTop
                    iv.bottom = oldBottom
                    iv.left = oldLeft
                    iv.right = oldRight
                }
            }
        }

        view.setOnClickListener {
            closeView()
        }
        // do not close when clicked on the card
        view.findViewById<View>(R.id.fragment_main).setOnClickListener {
            // single click also calls the card, so just ignore
        }
    }

    /**
     * Hides this card by its uuid and passes the callback on. Nothing happens when no activity is
     * attached.
     */
    open fun closeView(callback: (() -> Unit)?) {
        (activity as BaseActivity?)?.hideCard(fragmentUuid, callback)
    }

    open fun closeView() {
        closeView(null)
    }


    /**
     * Throws when the fragment has no activity, as preferences() does through requireContext.
     */
    fun viewUtil(): ViewUtil = ViewUtil.get(activity!!)

    fun calUtil(): CalUtil = CalUtil.get(activity!!)

    open fun skipDragViews(): ArrayList<View>? {
        return null
    }

    open fun showCard(fragment: InteractionFragment) {
        (activity as BaseActivity).showCard(fragment)
    }

    /**
     * A null fragment is ignored.
     */
    open fun hideCard(fragment: InteractionFragment?) {
        if (fragment != null) {
            (activity as BaseActivity).hideCard(fragment)
        }
    }

    fun preferences(): Preferences = Preferences.get(requireContext())

}
