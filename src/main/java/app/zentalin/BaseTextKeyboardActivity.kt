package app.zentalin

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.util.ViewUtil
import app.zentalin.view.DragLayout
import app.zentalin.view.DragLayoutCallback

/**
 * A base keyboard view with a drag gesture to close.
 *
 * This implements a sliding close gesture that reveals the activity underneath.
 */
abstract class BaseTextKeyboardActivity : BaseActivity() {
    /**
     * Subtracted from DIM_ALPHA_DEFAULT, so a positive offset from the intent gives a lighter dim.
     */
    private var dimOffset = 0f
    /**
     * Base colour that the black dim is composited over when the status bar is darkened.
     */
    private var statusBarColor: Int = 0

    lateinit var backgroundView: View
    lateinit var dragView: DragLayout

    override fun darkThemeStyle(): Int {
        return R.style.AppTranslucent29_Dark
    }

    override fun lightThemeStyle(): Int {
        return R.style.AppTranslucent29
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing extras fall back to no offset and the themed header/footer colour.
        dimOffset = intent.getFloatExtra("dimOffset", 0f)
        @ColorInt val fallbackColor: Int = ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this)
        statusBarColor = intent.getIntExtra("statusBarColor", fallbackColor)
    }

    override fun useFullscreen(): Boolean {
        return false
    }

    /**
     * Some views need extra padding because they are covered by the keyboard.
     * It is necessary to remove the padding once the keyboard collapses.
     */
    fun setupContainerInsets() {
        val container = findViewById<ViewGroup>(R.id.container)
        ViewCompat.setOnApplyWindowInsetsListener(container) { v, windowInsets ->
            val insets = windowInsets.getInsets(
                WindowInsetsCompat.Type.ime()
                        or WindowInsetsCompat.Type.navigationBars()
            )

            v.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            return@setOnApplyWindowInsetsListener windowInsets
        }
    }

    /**
     * The maximum alpha value used to dim the background view behind the keyboard.
     */
    open fun dimAlpha(): Float {
        val alpha = Constants.DIM_ALPHA_DEFAULT - dimOffset
        // Use a stronger dim in dark mode
        return if (ViewUtil.isDarkMode(this)) {
            // For example, an alpha of 0.4 becomes 0.6 in dark mode.
            alpha * 1.5f
        }
        else {
            alpha
        }
    }

    /**
     * Whether a view (finger position) should be captured and possibly result in a drag gesture.
     *
     * This will return false for views that may scroll, e.g. a {@link RecyclerView}, unless they
     * are already scrolled all the way to the top.
     *
     * @param x position to hit test (x-axis)
     * @param y position to hit test (y-axis)
     *
     * @return true if a drag gesture should start capture
     */
    open fun shouldCaptureDrag(x: Int, y: Int): Boolean {
        // Only y is tested. The result is false as soon as y is at or below the top edge on screen
        // of any skipped view, unless that view is a RecyclerView scrolled to the top.
        skipDragViews()?.let { skipDragViews ->
            for (skippedView in skipDragViews) {
                if (skippedView is RecyclerView) {
                    // Only start dragging if recycler view is all the way scrolled to the top!
                    val scrollY = skippedView.computeVerticalScrollOffset()
                    // A RecyclerView at offset 0 does not block the drag, so pulling down on it
                    // can close the keyboard.
                    if (scrollY == 0) {
                        continue
                    }
                }

                val location = intArrayOf(0, 0)
                skippedView.getLocationOnScreen(location)

                // Only the top edge is compared, so any point below a skipped view's top blocks
                // the drag, not just points inside it.
                if (y >= (location[1])) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * An optional list of views that should not trigger a drag gesture if the
     * hit/position falls within these view bounds.
     */
    open fun skipDragViews(): ArrayList<View>? {
        return null
    }

    /**
     * Setup the DragLayout and implement the drag gesture.
     */
    @SuppressLint("ClickableViewAccessibility")
    fun setupDragView() {
        dragView = findViewById<DragLayout>(R.id.keyboard_drag_layout)
        backgroundView = findViewById<View>(R.id.keyboard_background)
        backgroundView.setBackgroundColor(Color.BLACK)
        val titleCard = findViewById<View>(R.id.title_card)

        val activity = this

        // A click on the background closes the keyboard
        dragView.children.first().apply {
            setOnClickListener {
                activity.closeWithAnimation()
            }
        }

        // it is the open fraction. For example, with dimAlpha 0.4 and the layout half open, the
        // background alpha is 0.2 and the status bar overlay alpha is 51 of 255.
        dragView.percentOpenChanged = {
            if (activity.window != null) {
                val alpha: Int = (255 * (activity.dimAlpha() * it)).toInt()
                // Darken the status bar color to match the dimmed background
                activity.window?.statusBarColor = ColorUtils.compositeColors(
                    ColorUtils.setAlphaComponent(Color.BLACK, alpha),
                    activity.statusBarColor)
            }
            activity.backgroundView.alpha = activity.dimAlpha() * it
        }

        dragView.setDragCallback(object : DragLayoutCallback() {
            override fun shouldCaptureView(view: View, x: Int, y: Int): Boolean {
                return activity.shouldCaptureDrag(x, y)
            }
        })
        // Consume clicks on the title so they do not reach the background
        (titleCard as ViewGroup).setOnClickListener { }

        // Animate the drop down reveal
        val translationBy = resources
            .getDimension(R.dimen.title_keyboard_height) + viewUtil().dpToPx(44f)

        // Move the container out of view, then slide it in after a small delay
        val containerAnimation = ObjectAnimator.ofFloat(
            dragView, "translationY", translationBy, translationBy
        )
        // Zero duration applies the offset at once, so the container stays hidden during the 250
        // ms start delay of showAnimation.
        containerAnimation.duration = 0
        containerAnimation.startDelay = 0
        containerAnimation.start()

        val showAnimation = ObjectAnimator.ofFloat(
            dragView,
            "translationY",
            translationBy,
            0f
        )
        showAnimation.duration = 150
        showAnimation.startDelay = 250
        showAnimation.start()

        // Animate the background dimming
        val startAlpha = 0f
        val endAlpha = dimAlpha()
        val bgAnimation = ValueAnimator()
        // Fades in over 400 ms while the slide takes 250 ms delay plus 150 ms, so both end
        // together.
        bgAnimation.setFloatValues(startAlpha, endAlpha)
        bgAnimation.addUpdateListener { valueAnimator: ValueAnimator ->
            val alpha = valueAnimator.animatedValue as Float
            activity.backgroundView.alpha = alpha
            if (activity.window != null) {
                // Darken the status bar color to match the dimmed background
                activity.window?.statusBarColor = ColorUtils.compositeColors(
                    ColorUtils.setAlphaComponent(Color.BLACK, (255 * alpha).toInt()),
                    activity.statusBarColor)

            }
        }
        bgAnimation.duration = 400
        bgAnimation.start()

        // Prepare for hiding the keyboard once the drag container disappears
        dragView.setViewClosedByDragging {
            // Finish keyboard as soon as drag view hides
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The soft keyboard is hidden before finishing so it does not remain over the revealed
            // activity.
            imm.hideSoftInputFromWindow(
                (titleCard as ViewGroup).rootView.windowToken,
                0
            )
            // Close without a transition animation
            activity.finish()
            // Zero animations are used because the drag has already moved the container out of
            // view.
            activity.overridePendingTransition(0, 0)
        }
    }

    /**
     * Back runs the same animated close as a background tap instead of finishing immediately.
     */
    override fun onBackPressed() {
        closeWithAnimation()
    }

    /**
     * Close the drop-down with an animation
     */
    fun closeWithAnimation() {
        runCloseAnimation()
    }

    /**
     * The string is returned under the "result" extra with RESULT_OK; the no-argument overload
     * leaves the result unset.
     */
    fun closeWithAnimation(result: String) {
        val data = Intent()
        data.putExtra("result", result)
        setResult(RESULT_OK, data)
        runCloseAnimation()
    }

    fun closeWithAnimation(data: Intent) {
        setResult(RESULT_OK, data)
        runCloseAnimation()
    }

    private fun runCloseAnimation() {
        // This is the same distance as the reveal, so the container slides back out as far as it
        // slid in.
        val translationBy = resources
            .getDimension(R.dimen.title_keyboard_height) + viewUtil().dpToPx(44f)

        val activity = this

        // translationYBy is relative to the current offset, so a container already partly dragged
        // moves the full distance further.
        dragView.animate()
            .translationYBy(translationBy)
            .setDuration(200).withEndAction {
                // finish runs only after the 200 ms slide; the dim fade runs in parallel for the
                // same 200 ms.
                activity.finish()
                activity.overridePendingTransition(0, R.anim.activity_fade_out_fast)
            }
            .start()

        val startAlpha = dimAlpha()
        val endAlpha = 0f
        val bgAnimation = ValueAnimator()
        bgAnimation.setFloatValues(startAlpha, endAlpha)
        bgAnimation.addUpdateListener { valueAnimator: ValueAnimator ->
            val alpha = valueAnimator.animatedValue as Float
            // Darken the status bar color to match the dimmed background
            if (activity.window != null) {
                activity.window?.statusBarColor = ColorUtils.compositeColors(
                    ColorUtils.setAlphaComponent(Color.BLACK, (255 * alpha).toInt()),
                    activity.statusBarColor)
            }
            activity.backgroundView.alpha = alpha
        }
        bgAnimation.duration = 200
        bgAnimation.start()
    }
}
