/*
 * Image button that dims its image to roughly half opacity while pressed and restores it on
 * release or cancel, but only when it has a click listener. The event always goes on to ImageView,
 * so normal click handling still happens.
 */
package app.zentalin.common.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

class ImageViewButton : ImageView {
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            if (hasOnClickListeners()) {
                if (event.action==MotionEvent.ACTION_DOWN) {
                    // imageAlpha runs from 0 to 255, so 127 is about half opacity.
                    imageAlpha = 127
                }
                else if (event.action==MotionEvent.ACTION_UP || event.action==MotionEvent.ACTION_CANCEL) {
                    imageAlpha = 255
                }
            }
        }
        return super.onTouchEvent(event)
    }
}
