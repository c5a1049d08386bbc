package app.zentalin

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator

import androidx.viewpager2.widget.ViewPager2

/**
 * Animates page changes with fake drags over 300 ms, so the animation length is set here rather
 * than by the pager's own transition.
 */
fun ViewPager2.setCurrentItemSlowerAnimation(item: Int, pageWidth: Int) {
    val animationDuration = 300L
    // Signed distance in pixels. From item 1 to 3 with pageWidth 1080 this is 2160; moving back
    // gives a negative value.
    val pxToDrag: Int = pageWidth * (item - currentItem)
    var previousValue = 0
    ValueAnimator.ofInt(0, pxToDrag).apply {
        addUpdateListener { valueAnimator ->
            val currentValue = valueAnimator.animatedValue as Int
            // fakeDragBy takes a delta, so only the change since the previous frame is passed. It
            // is negated because negative offsets advance the pager in left-to-right layouts.
            val currentPxToDrag = (currentValue - previousValue).toFloat()
            fakeDragBy(-currentPxToDrag)
            previousValue = currentValue
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                endFakeDrag()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                beginFakeDrag()
            }
        })
        interpolator = DecelerateInterpolator()
        duration = animationDuration
        start()
    }
}
