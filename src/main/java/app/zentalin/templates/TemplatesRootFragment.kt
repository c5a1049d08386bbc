/*
 * Hosts a header with a two-segment switch (shifts and rotations), a floating add button and a
 * sort toggle above a child list fragment. onCreateView sizes the header and content around the
 * system bars and wires every listener. onViewCreated installs the shifts list and subscribes to
 * its list-bottom offset, which drives updateAddButtonPosition. makeSwitchActiveAnimated swaps the
 * child list, clears the sort toggle, subscribes again and animates the switch. The shared
 * rotationsActive flag decides which editor the add button opens.
 */
package app.zentalin.templates

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.OvershootInterpolator
import android.view.animation.Transformation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.graphics.ColorUtils
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator

import app.zentalin.BaseFragment
import app.zentalin.EditTemplateActivity
import app.zentalin.R
import app.zentalin.util.Log
import app.zentalin.util.ViewUtil
import app.zentalin.view.ImageViewButton
import app.zentalin.view.OnSwipeTouchListener

class TemplatesRootFragment : BaseFragment() {

    /**
     * Callback through which the current child list reports where its content ends, so the add
     * button can sit just below it.
     */
    interface OnScollOffsetChanged {
        fun listBottomChanged(offset: Int)
    }

    /**
     * The child list currently shown; it is null only briefly inside makeSwitchActiveAnimated,
     * between removing the old list and creating the new one.
     */
    private var templatesFragment: TemplatesFragmentBase? = null
    /**
     * True while the rotations segment is shown; makeSwitchActiveAnimated returns early when asked
     * for the state already set.
     */
    private var rotationsActive = false

    /**
     * addButton is the visible image and addButtonClick takes the taps; both always receive the
     * same layout params, so they move together.
     */
    lateinit var addButton: ImageView
    lateinit var addButtonClick: ImageView
    lateinit var sortButton: ImageViewButton
    /**
     * Button height in pixels, set in onCreateView before any position update can run.
     */
    private var addButtonHeight = 0
    /**
     * Set while the move animation runs; animated requests arriving meanwhile are parked in
     * rerunOffset instead of starting a second animation.
     */
    var buttonAnimationRunning = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        addButtonHeight = viewUtil().dpToPx(52f)

        val view = inflater.inflate(R.layout.templates_root_fragment, container, false)
        val fragmentContent = view.findViewById<View>(R.id.templates_main_content)
        val p = fragmentContent.layoutParams as FrameLayout.LayoutParams
        // Keeps the list content clear of both the navigation bar and the tab bar.
        p.bottomMargin = viewUtil().getNaviBarHeight(requireContext()) + viewUtil().getTabbarHeight()

        val headerView = view.findViewById<TextView>(R.id.templates_header_text)
        (headerView.layoutParams as RelativeLayout.LayoutParams).apply {
            topMargin = viewUtil().getStatusBarHeight()
            headerView.layoutParams = this
        }

        val switchContainer = view.findViewById<View>(R.id.templates_header_switch_frame)
        val switchColoredBg = view.findViewById<View>(R.id.templates_header_switch_selected)
        val switchShiftsView = view.findViewById<TextView>(R.id.templates_header_switch_shifts)
        val switchRotationsView = view.findViewById<TextView>(R.id.templates_header_switch_rotations)

        // One ConstraintSet cloned from the switch frame and shared by all four listeners; each
        // switch edits and reapplies this same object.
        val constraintSet = ConstraintSet().apply {
            clone(view.findViewById<ConstraintLayout>(R.id.templates_header_switch_frame))
        }

        val layout = switchShiftsView.parent as ConstraintLayout

        // Swiping left on the rotations label selects shifts, and swiping right on the shifts
        // label selects rotations.
        switchRotationsView.setOnTouchListener(object: OnSwipeTouchListener() {
            override fun onSwipeLeft(): Boolean {
                makeSwitchActiveAnimated(false, layout, constraintSet, switchRotationsView, switchShiftsView)
                return true
            }
        })
        switchShiftsView.setOnTouchListener(object: OnSwipeTouchListener() {
            override fun onSwipeRight(): Boolean {
                makeSwitchActiveAnimated(true, layout, constraintSet, switchShiftsView, switchRotationsView)
                return true
            }
        })

        // Tapping a label selects that label's segment; tapping the one already active does
        // nothing because of the early return.
        switchShiftsView.setOnClickListener {
            makeSwitchActiveAnimated(false, layout, constraintSet, switchRotationsView, switchShiftsView)
        }
        switchRotationsView.setOnClickListener {
            makeSwitchActiveAnimated(true, layout, constraintSet, switchShiftsView, switchRotationsView)
        }

        addButton = view.findViewById(R.id.templates_add_button)
        addButtonClick = view.findViewById(R.id.templates_add_button_click)
        // addButton is given only the normal image and addButtonClick only the pressed image.
        ViewUtil.setImageButtonPressed(addButton, R.attr.addRound, -1, requireContext())
        ViewUtil.setImageButtonPressed(addButtonClick, -1, R.attr.addRoundPressed, requireContext())

        val fragment = this

        addButtonClick.setOnClickListener {
            Log.d("click")
            // The editor opened depends on which segment is active at tap time.
            if (fragment.rotationsActive) {
                startActivity(Intent(view.context, EditRotationActivity::class.java))
            }
            else {
                startActivity(Intent(view.context, EditTemplateActivity::class.java))
            }
            activity?.overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
        }

        // Sort button
        this.sortButton = view.findViewById(R.id.templates_sort_button)
        viewUtil().setImageButtonSelected(this.sortButton, R.attr.sortButton, R.attr.sortButtonSelected, requireContext())
        this.sortButton.setOnClickListener {
            // Flips the toggle and passes the new state to the current child list.
            this.sortButton.isSelected = !this.sortButton.isSelected
            this.templatesFragment?.updateSort(this.sortButton.isSelected)
            Log.d("click")
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each new view starts on shifts, matching the TemplatesFragment installed next.
        rotationsActive = false
        templatesFragment = TemplatesFragment()
        childFragmentManager
            .beginTransaction()
            .replace(R.id.templates_child_container, templatesFragment!!)
            .commit()

        templatesFragment?.setOffsetListener(object : OnScollOffsetChanged {
            override fun listBottomChanged(offset: Int) {
                updateAddButtonPosition(offset)
            }
        })
    }

    /**
     * -1 means nothing is queued; otherwise it holds the latest offset requested while the
     * animation ran.
     */
    var rerunOffset = -1
    /**
     * Places the button just below the list bottom, or centers it when offset is 0. Example: with
     * addButtonHeight 104 px and offset 400, offsetMax is 400 + 31 = 431, since 104 * 0.3 = 31.2
     * truncates to 31.
     */
    fun updateAddButtonPosition(offset: Int, animated: Boolean = false) {
        val p = addButton.parent as ViewGroup

        val parentHeight = p.height
        val offsetMax = offset + (addButtonHeight * 0.3).toInt()

        // On the first call the button is still hidden, so it is placed by gravity and margin
        // without any move.
        val firstTime = addButton.visibility != View.VISIBLE
        addButton.visibility = View.VISIBLE

        if (firstTime) {
            val params = addButton.layoutParams as FrameLayout.LayoutParams
            if (offset == 0) {
                params.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
                params.topMargin = 0
            } else {
                params.gravity = Gravity.CENTER_HORIZONTAL
                params.topMargin = offsetMax
            }
            addButton.layoutParams = params
            addButtonClick.layoutParams = params
        }
        else {
            val params = addButton.layoutParams as FrameLayout.LayoutParams
            params.gravity = Gravity.CENTER_HORIZONTAL

            // Centered target: for parentHeight 1000 and height 104, destY = 500 - 52 = 448.
            val destY = if (offset == 0) {
                parentHeight / 2 - (addButtonHeight * 0.5).toInt()
            } else {
                offsetMax
            }

            // The move starts from the button's current top; without animation, startY - distance
            // is simply destY.
            val startY = addButton.top
            val distance = startY - destY

            if (!animated) {
                params.topMargin = startY - distance
                addButton.layoutParams = params
                addButtonClick.layoutParams = params
            } else {
                // Interpolates topMargin from startY to destY over 150 ms. The animation runs on
                // addButton, but each frame rewrites both views' params.
                object : Animation() {
                    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                        val moveBy = (distance * interpolatedTime).toInt()
                        params.topMargin = startY - moveBy

                        addButton.layoutParams = params
                        addButtonClick.layoutParams = params
                    }
                }.apply {
                    duration = 150
                    setAnimationListener(object: Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?)  {
                            buttonAnimationRunning = true
                        }
                        override fun onAnimationEnd(animation: Animation?)  {
                            buttonAnimationRunning = false
                            // Replays the parked offset once, with the same animated flag, then
                            // clears the queue.
                            if (rerunOffset > -1) {
                                updateAddButtonPosition(rerunOffset, animated)
                                rerunOffset = -1
                            }
                        }
                        override fun onAnimationRepeat(animation: Animation?) {}
                    })

                    // Only the latest request is kept while an animation runs; earlier parked
                    // offsets are overwritten.
                    if (!buttonAnimationRunning) {
                        addButton.startAnimation(this)
                    } else {
                        rerunOffset = offset
                    }
                }
            }
        }
    }

    /**
     * Switches segments: replaces the child list, subscribes again to its offsets, moves the
     * selected half of the background to the chosen side, and cross-fades the two label colors.
     */
    fun makeSwitchActiveAnimated(rotations: Boolean, layout: ConstraintLayout,
                                 constraintSet: ConstraintSet,
                                 from: TextView, to: TextView) {
        if (rotations == this.rotationsActive) {
            return
        }
        this.rotationsActive = rotations

        if (this.templatesFragment != null) {
            childFragmentManager
                .beginTransaction()
                .remove(this.templatesFragment!!)
                .commit()
            this.templatesFragment = null
        }

        // The sort toggle is cleared on every switch; updateSort is not called for the new list.
        this.sortButton.isSelected = false

        if (this.rotationsActive) {
            this.templatesFragment = TemplateRotationsFragment()
            childFragmentManager
                .beginTransaction()
                .replace(R.id.templates_child_container, this.templatesFragment!!)
                .commit()
            this.templatesFragment?.setOffsetListener(object : OnScollOffsetChanged {
                override fun listBottomChanged(offset: Int) {
                    updateAddButtonPosition(offset)
                }
            })
        } else {
            this.templatesFragment = TemplatesFragment()
            childFragmentManager
                .beginTransaction()
                .replace(R.id.templates_child_container, this.templatesFragment!!)
                .commit()
            this.templatesFragment?.setOffsetListener(object : OnScollOffsetChanged {
                override fun listBottomChanged(offset: Int) {
                    updateAddButtonPosition(offset)
                }
            })
        }

        constraintSet.apply {
            // Drops all earlier constraints of the highlight, so a START and an END anchor from
            // successive switches never apply at once.
            clear(R.id.templates_header_switch_selected)
            constrainPercentWidth(R.id.templates_header_switch_selected, 0.5f)

            // The highlight spans half the frame's width and is anchored to the END edge for
            // rotations or the START edge for shifts.
            if (to.id ==R.id.templates_header_switch_rotations) {
                connect(R.id.templates_header_switch_selected, ConstraintSet.END, R.id.templates_header_switch_frame, ConstraintSet.END, 0)
            }
            else {
                connect(R.id.templates_header_switch_selected, ConstraintSet.START, R.id.templates_header_switch_frame, ConstraintSet.START, 0)
            }

            connect(R.id.templates_header_switch_selected, ConstraintSet.BOTTOM, R.id.templates_header_switch_frame, ConstraintSet.BOTTOM, 0)
            connect(R.id.templates_header_switch_selected, ConstraintSet.TOP, R.id.templates_header_switch_frame, ConstraintSet.TOP, 0)
        }

        val transition: TransitionSet = AutoTransition().apply {
            duration = 250
            interpolator = OvershootInterpolator(0.9f)
        }
        // Must run before applyTo so the constraint change animates instead of jumping; the
        // overshoot lets the highlight bounce slightly past its target.
        TransitionManager.beginDelayedTransition(layout, transition)
        constraintSet.applyTo(layout)

        // The old label fades from the selected color to the primary text color at alpha 127, and
        // the new label does the reverse. ArgbEvaluator makes the ints blend as colors rather than
        // as plain numbers.
        ObjectAnimator.ofInt(from, "textColor", ViewUtil.getStyledColor(R.attr.textSwitchSelected, requireContext()),
            ColorUtils.setAlphaComponent(ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext()), 127)).apply {
            setEvaluator(ArgbEvaluator())
            duration = 150
            start()
        }
        ObjectAnimator.ofInt(to, "textColor", ColorUtils.setAlphaComponent(ViewUtil.getStyledColor(R.attr.textColorPrimary, requireContext()), 127),
            ViewUtil.getStyledColor(R.attr.textSwitchSelected, requireContext())).apply {
            setEvaluator(ArgbEvaluator())
            duration = 150
            addListener(object : Animator.AnimatorListener {
                // After the fade, the fixed colors are replaced by color state lists so
                // state-based styling works again, and any pressed state left by the tap is
                // cleared.
                override fun onAnimationEnd(p0: Animator) {
                    from.setTextColor(layout.context.getColorStateList(R.color.text_button_primary))
                    to.setTextColor(layout.context.getColorStateList(R.color.text_button_switch_selected))
                    to.isPressed = false
                    from.isPressed = false
                }

                override fun onAnimationStart(p0: Animator) {
                }
                override fun onAnimationCancel(p0: Animator) {
                }
                override fun onAnimationRepeat(p0: Animator) {
                }
            })
            start()
        }

    }
}
