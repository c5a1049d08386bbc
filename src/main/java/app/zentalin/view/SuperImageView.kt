/*
 * Draws the drawable stretched to the view height, using drawableWidth as its width, or the full
 * view width when drawableWidth is 0.
 */
package app.zentalin.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View

class SuperImageView(context: Context) : View(context) {
    var drawable: Drawable? = null
    var drawableWidth: Int = 0

    override fun onDraw(canvas: Canvas) {
        val width = if (drawableWidth==0) width else drawableWidth
        drawable?.setBounds(0,0,width,height)
        drawable?.draw(canvas)
    }
}
