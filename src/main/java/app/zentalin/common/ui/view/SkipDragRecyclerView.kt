package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

// Prevent dragging (scrolling) when a touch starts inside one of skipDragViews.

open class SkipDragRecyclerView(context: Context, attrs: AttributeSet) : RecyclerView(context, attrs) {

    val skipDragViews: MutableList<View> = ArrayList()

    /**
     * Returning false leaves the gesture to the child, so no scroll starts from a touch that began
     * inside a listed view.
     */
    override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
        if (e != null) {
            val touchX = e.x
            val touchY = e.y
            e.getPointerId(0)

            for (view in skipDragViews) {
                val rect = Rect()
                view.getDrawingRect(rect)
                try {
                    this.offsetDescendantRectToMyCoords(view, rect)
                    if (rect.contains(touchX.toInt(), touchY.toInt())) {
                        return false; // do not let touches inside these views be handled by this RecyclerView
                    }
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }

            }
        }
        return super.onInterceptTouchEvent(e);
    }
}
