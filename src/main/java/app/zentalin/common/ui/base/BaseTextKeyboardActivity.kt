/*
 * Hosts a screen whose content sits in a draggable container over a dimmed background, sliding in
 * from below and back out when closed. Subclass layouts must provide the views with ids
 * keyboard_drag_layout, keyboard_drag_container, keyboard_background and title_card. setupDragView
 * fills the lateinit fields, so it must run before any close path, including back press, or those
 * fields throw. Dragging drives the background alpha through percentOpenChanged. A close by
 * dragging finishes at once, while closeWithAnimation slides the container down and fades the
 * background before finishing.
 */
package app.zentalin.common.ui.base

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.common.ui.theme.getDimPerLayer
import app.zentalin.common.ui.view.DragLayout
import app.zentalin.common.ui.view.DragLayoutCallback

abstract class BaseTextKeyboardActivity : BaseActivity() {

    /**
     * Subclasses list views that stop drag capture when the touch is at or below their top edge;
     * null means every touch may start a drag.
     */
    open fun skipDragViews(): ArrayList<View>? = null

    override fun useFullscreen(): Boolean = false

    override fun darkThemeStyle(): Int = R.style.AppTranslucent29_Dark

    override fun lightThemeStyle(): Int = R.style.AppTranslucent29

    lateinit var dragView: DragLayout
    lateinit var dragContainer: View
    lateinit var backgroundView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handle back button press with animation
        onBackPressedDispatcher.addCallback(this) {
            closeWithAnimation()
        }
    }

    fun setupContainerInsets() {
        // add padding to the container to avoid the keyboard and navigation bar
        val container = findViewById<ViewGroup>(R.id.keyboard_drag_layout)
        // The padding covers whichever is larger of the keyboard and navigation bar insets, so
        // content stays above both.
        ViewCompat.setOnApplyWindowInsetsListener(container) { v, insets ->

            val rootInsets = insets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.navigationBars())

            v.setPadding(
                rootInsets.left, // left
                rootInsets.top, // top
                rootInsets.right, // right
                rootInsets.bottom // bottom
            )

            // return CONSUMED if you don't want the window insets to keep passing
            // down to descendant views.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Only y is checked and x is ignored: each listed view is compared by its on-screen top edge.
     */
    open fun shouldCaptureDrag(x: Int, y: Int): Boolean {

        skipDragViews()?.forEach { view ->
            // a list scrolled to its top does not block dragging
            val skip = view is RecyclerView && view.computeVerticalScrollOffset() == 0

            if (!skip) {
                val location = intArrayOf(0, 0) // x, y
                view.getLocationOnScreen(location)
                // A view whose top is at 800 and a touch at y 900 return false, so the list
                // scrolls instead of the sheet being dragged.
                if (y >= location[1]) {
                    return false
                }
            }
        }

        return true
    }

    fun setupDragView() {
        dragView = findViewById(R.id.keyboard_drag_layout)
        dragContainer = findViewById(R.id.keyboard_drag_container)
        backgroundView = findViewById(R.id.keyboard_background)
        backgroundView.setBackgroundColor(Color.BLACK)

        // setup drag layout

        val titleCard = findViewById<ViewGroup>(R.id.title_card)

        // The drag layout's first child closes the screen with the slide-down animation when
        // tapped.
        dragView.children.first().setOnClickListener {
            this.closeWithAnimation()
        }

        // Dimming is linear in how open the sheet is: half open gives half of getDimPerLayer().
        dragView.percentOpenChanged = {
            backgroundView.alpha = getDimPerLayer() * it

        }

        dragView.dragCallback = object : DragLayoutCallback {
            override fun shouldCaptureView(child: View, x: Int, y: Int): Boolean =
                this@BaseTextKeyboardActivity.shouldCaptureDrag(
                    x,
                    y
                )
        }

        // Prevent clicks on the card from propagating to underlying activity
        titleCard.setOnClickListener {

        }


        // animations

        val translationAmount =
            resources.getDimension(R.dimen.title_keyboard_height) + viewUtil().dpToPx(44f)

        // A zero-length animation moves the container off screen at once, so it stays hidden
        // during the 250ms delay before it slides up.
        val animator = ObjectAnimator.ofFloat(dragContainer, "translationY", translationAmount, translationAmount)
        animator.duration = 0
        animator.startDelay = 0
        animator.start()

        // Slides up to 0 over 150ms, while the background fade below starts at once and runs
        // 400ms.
        val animator2 = ObjectAnimator.ofFloat(dragContainer, "translationY", translationAmount, 0f)
        animator2.duration = 150
        animator2.startDelay = 250
        animator2.start()

        val shortAnimationDuration: Int = 400
        val targetAlpha = getDimPerLayer()
        val animator3 = ValueAnimator()
        animator3.setFloatValues(0f, targetAlpha)
        animator3.addUpdateListener { animation ->
            backgroundView.alpha = animation.animatedValue as Float
        }
        animator3.duration = shortAnimationDuration.toLong()
        animator3.start()

        // Hides the soft keyboard and finishes with no transition, because the drag has already
        // moved the container away.
        dragView.viewClosedByDragging = {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(titleCard.rootView.windowToken, 0)

            finish()
            overridePendingTransition(0, 0)

        }

    }

    /**
     * Close the activity with slide-down animation
     */
    fun closeWithAnimation() {
        // No result is set here, so the caller gets whatever result was set earlier.
        runCloseAnimation()
    }
    
    /**
     * Close the activity with slide-down animation and return a result string
     */
    fun closeWithAnimation(result: String) {
        // The caller reads the string under EXTRA_RESULT.
        val intent = Intent()
        intent.putExtra(EXTRA_RESULT, result)
        setResult(RESULT_OK, intent)
        runCloseAnimation()
    }
    
    /**
     * Close the activity with slide-down animation and return the given result intent
     */
    fun closeWithAnimation(result: Intent) {
        setResult(RESULT_OK, result)
        runCloseAnimation()
    }

    private fun runCloseAnimation() {
        // translationYBy moves relative to the current position, so the container ends one offset
        // below wherever it was.
        val translationAmount = resources.getDimension(R.dimen.title_keyboard_height) + viewUtil().dpToPx(44f)

        // Animate the container sliding down
        dragContainer.animate()
            .translationYBy(translationAmount)
            .setDuration(200)
            .withEndAction {
                // The activity finishes only after the slide ends, then runs the fast fade-out
                // exit.
                finish()
                overridePendingTransition(0, R.anim.activity_fade_out_fast)
            }
            .start()

        // Animate background fading out
        val shortAnimationDuration: Int = 200
        // The fade always starts at the full dim level, even if a drag had lowered the alpha
        // first.
        val targetAlpha = getDimPerLayer()
        val animator = ValueAnimator()
        animator.setFloatValues(targetAlpha, 0f)
        animator.addUpdateListener { animation ->
            backgroundView.alpha = animation.animatedValue as Float
        }
        animator.duration = shortAnimationDuration.toLong()
        animator.start()
    }

    companion object {
        const val EXTRA_RESULT = "result"
    }

}
