package app.zentalin.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

open class SkipDragRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet)  : RecyclerView(context, attrs) {

    var skipDragViews:List<View> = ArrayList()
    // Prevent dragging over views in skipDragViews-List when dragging recyclerview
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (e != null) {
            val x = e.x
            val y = e.y
            e.getPointerId(0)
            for (view in skipDragViews) {
                val hitRect = Rect()
                // getDrawingRect is in the child's own coordinates; it is mapped into this list's
                // coordinates so it can be compared with the event position.
                view.getDrawingRect(hitRect)
                try {
                    offsetDescendantRectToMyCoords(view, hitRect)
                    if (hitRect.contains(x.toInt(), y.toInt())) {
                        // Not intercepting leaves the gesture to the child, so the list does not
                        // start scrolling over this view.
                        return false // Prevent dragging when touched down within or moved on this view
                    }
                } catch (e: IllegalArgumentException) { // view not inside this rv
                    e.printStackTrace()
                }
            }
        }
        return super.onInterceptTouchEvent(e)
    }
}
