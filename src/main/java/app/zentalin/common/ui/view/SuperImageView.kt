package app.zentalin.common.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

class SuperImageView(context: Context): View(context) {

    var drawable: Drawable? = null
    var drawableWidth = 0

    override fun onDraw(canvas: Canvas) {
        // A drawableWidth of 0 stretches the drawable to the view's width. The height always fills
        // the view.
        var width = drawableWidth
        if (width == 0) {
            width = getWidth()
        }
        drawable?.setBounds(0, 0, width, height)
        drawable?.draw(canvas)
    }
}
