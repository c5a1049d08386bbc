// Stand-in for com.github.chrisbanes:PhotoView (not served): an ImageView that fits its image, zooms it by
// pinching (up to the maximum scale) and pans it while zoomed. While a pinch or a pan of the zoomed image runs
// it tells its parent not to intercept the touches and calls the OnDisallowParentScrollListener with true,
// and with false when the gesture ends.
package com.github.chrisbanes.photoview

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.ImageView

fun interface OnDisallowParentScrollListener {
    fun onDisallowParentScroll(disallow: Boolean)
}

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    ImageView(context, attrs, defStyle) {

    private var maximumScale = 3f
    private var scale = 1f
    private var translateX = 0f
    private var translateY = 0f
    private var lastX = 0f
    private var lastY = 0f
    private var disallowing = false
    private var disallowListener: OnDisallowParentScrollListener? = null

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            val newScale = (scale * detector.scaleFactor).coerceIn(1f, maximumScale)
            val factor = newScale / scale
            translateX = detector.focusX - (detector.focusX - translateX) * factor
            translateY = detector.focusY - (detector.focusY - translateY) * factor
            scale = newScale
            updateMatrix()
            return true
        }
    })

    init {
        super.setScaleType(ScaleType.MATRIX)
    }

    fun setMaximumScale(maximumScale: Float) {
        this.maximumScale = maximumScale
        if (scale > maximumScale) {
            scale = maximumScale
            updateMatrix()
        }
    }

    fun setOnDisallowParentScrollListener(listener: OnDisallowParentScrollListener?) {
        disallowListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                if (!scaleDetector.isInProgress && scale > 1f && event.pointerCount == 1) {
                    translateX += event.x - lastX
                    translateY += event.y - lastY
                    updateMatrix()
                }
                setDisallow(scaleDetector.isInProgress || scale > 1f)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> setDisallow(false)
            MotionEvent.ACTION_POINTER_DOWN -> setDisallow(true)
        }
        lastX = event.x
        lastY = event.y
        return true
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateMatrix()
    }

    override fun setImageDrawable(drawable: android.graphics.drawable.Drawable?) {
        super.setImageDrawable(drawable)
        updateMatrix()
    }

    private fun setDisallow(disallow: Boolean) {
        if (disallow == disallowing) return
        disallowing = disallow
        parent?.requestDisallowInterceptTouchEvent(disallow)
        disallowListener?.onDisallowParentScroll(disallow)
    }

    /** The image fitted in the view (centred), then scaled and moved, kept so that it covers what it can. */
    private fun updateMatrix() {
        val image = drawable ?: return
        if (width == 0 || height == 0 || image.intrinsicWidth <= 0 || image.intrinsicHeight <= 0) return
        val view = RectF(0f, 0f, width.toFloat(), height.toFloat())
        val matrix = Matrix()
        matrix.setRectToRect(RectF(0f, 0f, image.intrinsicWidth.toFloat(), image.intrinsicHeight.toFloat()), view, Matrix.ScaleToFit.CENTER)
        translateX = translateX.coerceIn(view.width() * (1 - scale), 0f)
        translateY = translateY.coerceIn(view.height() * (1 - scale), 0f)
        matrix.postScale(scale, scale)
        matrix.postTranslate(translateX, translateY)
        imageMatrix = matrix
    }
}
