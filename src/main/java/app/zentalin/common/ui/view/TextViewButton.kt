package app.zentalin.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView

class TextViewButton : AppCompatTextView {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
            context,
            attrs,
            defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    /**
     * Shows the button at half opacity while pressed, but only when it has a click listener. Other
     * actions, such as moves, leave the alpha alone.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null && hasOnClickListeners()) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                alpha = 0.5f
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                alpha = 1f
            }
        }
        // Always passes the event on, so normal click handling still runs.
        return super.onTouchEvent(event)
    }
}
