/*
 * Defers edit-view setup until a view has real dimensions. The listener then detaches itself and
 * stores a new EditViewAdapter for the active fragment on the activity. It gives the activity's
 * edit RecyclerView that adapter, a horizontal layout and an item decoration. Finally it posts
 * ShowEditViewRunnable to the main thread.
 */
package app.zentalin.common.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.zentalin.event.ui.BaseMultiEditFragment
import app.zentalin.event.ui.EditViewAdapter
import app.zentalin.event.ui.EditViewItemDecoration

// Der Layout-Listener wartet, bis die View gemessen wurde
// und somit ihre Maße bekannt sind.
internal class WaitForLayoutListener(
    private val view: View,
    private val activity: TabbarActivity,
    private val activeFragment: BaseMultiEditFragment,
    private val editFrame: FrameLayout,
    private val editCloseButton: ImageButton?,
    private val button: View,
    private val animationDistance: Float,
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Global layout can fire before measurement; a zero width or height keeps the listener
        // registered so a later pass retries.
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            // Listener wieder entfernen
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val lifecycleScope = activity.lifecycleScope

            // Adapter setzen
            activity.editViewAdapter = EditViewAdapter(activity, activeFragment, lifecycleScope)
            // Layout Manager setzen, horizontal
            activity.editRecyclerView!!.layoutManager = LinearLayoutManager(
                activity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            // editRecyclerView must already be set on the activity, otherwise the !! throws
            // NullPointerException.
            activity.editRecyclerView!!.adapter = activity.editViewAdapter!!
            activity.editRecyclerView!!.addItemDecoration(EditViewItemDecoration())

            // Animation mit kurzer Verzögerung starten
            Handler(Looper.getMainLooper()).postDelayed(
                ShowEditViewRunnable(activity, editFrame, editCloseButton, button, animationDistance),
                10
            )
        }
    }
}
