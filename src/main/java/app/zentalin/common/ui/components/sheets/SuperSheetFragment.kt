/*
 * Base for bottom sheet dialog fragments that slide in from hidden and leave only by animating
 * back to hidden through their BottomSheetBehavior. onViewCreated finds the material sheet view
 * and stores its behavior. It starts the sheet hidden, with no peek and no collapsed state, sizes
 * it to nativeSheetHeight and makes the system bars transparent. It then adds a slide-driven
 * scrim, lets insets pass through, and sends outside taps and back presses to the hidden state.
 * Once the dialog shows, the sheet expands after its first layout. Reaching STATE_HIDDEN triggers
 * safeDismiss. dismiss() needs behavior to have been set in onViewCreated.
 */
package app.zentalin.common.ui.components.sheets

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import app.zentalin.R
import app.zentalin.common.ui.components.safeDismiss
import app.zentalin.common.ui.theme.getDimPerLayer
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

abstract class SuperSheetFragment : BottomSheetDialogFragment() {

    /**
     * Subclasses override this. It is read once, in onViewCreated, and written to the sheet view's
     * layout params.
     */
    open val nativeSheetHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * This is the BottomSheetBehavior of the Bottom Sheet - which can be
     * used to expand and hide the Bottom Sheet.
     * It is set in onViewCreated.
     */
    protected lateinit var behavior: BottomSheetBehavior<View>

    /**
     * Replaces the window dim with a scrim view whose alpha follows the sheet's slide offset.
     */
    private fun applyDynamicScrim(behavior: BottomSheetBehavior<View>) {
        // With no dialog window there is nothing to dim, so the sheet keeps no scrim.
        val window = dialog?.window ?: return
        // Remove window dim
        window.setDimAmount(0f)
        // Turns off the window's own animations so that only the sheet's slide and the scrim fade
        // are seen.
        window.setWindowAnimations(0)

        // Add custom scrim view
        val decobar = dialog?.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.rootView as? ViewGroup ?: return
        // Full-size black view, fully transparent at first; only its alpha changes afterwards.
        val scrimView = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.BLACK)
            alpha = 0f
        }
        // Index 0 puts the scrim behind the root's existing children, so it darkens the screen
        // beneath the sheet without covering it.
        decobar.addView(scrimView, 0)
        // Upper bound for the scrim alpha, reached when the sheet is fully expanded.
        val dim = requireContext().getDimPerLayer()

        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Negative offsets, which occur below the collapsed position, are clamped to 0.
                // For example, with dim 0.4, offset 0.5 gives alpha 0.2 and offset -0.3 gives
                // alpha 0.
                val clampedOffset = slideOffset.coerceIn(0f, 1f)
                scrimView.alpha = clampedOffset * dim
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    // Swipes, outside taps, back presses and dismiss() all end in STATE_HIDDEN, so
                    // the dialog is removed here, after the hide animation.
                    this@SuperSheetFragment.safeDismiss(true)
                }
            }
        })
    }

    /**
     * Keeps the sheet's container views from consuming WindowInsets,
     * so they are passed on unchanged.
     */
    private fun dontConsumeWindowInsets(bottomSheet: View) {
        // The cast holds because BottomSheetDialogFragment creates a BottomSheetDialog.
        val dlg = dialog as BottomSheetDialog
        val immune = setOf(
            dialog?.window?.decorView,
            dlg.findViewById<View>(android.R.id.content),
            bottomSheet,
            dlg.findViewById<View>(com.google.android.material.R.id.container),
            dlg.findViewById<View>(com.google.android.material.R.id.coordinator),
            dlg.findViewById<View>(com.google.android.material.R.id.touch_outside),
            view,
        )
        // Views not found are skipped. Because view is the fragment's root, the content receives
        // the insets intact and applies its own padding.
        immune.filterNotNull().forEach {
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, insets -> insets }
        }
    }

    /**
     * A first call only starts the hide animation. The STATE_HIDDEN callback then dismisses the
     * fragment, and a call made while already hidden goes straight to the real dismiss.
     */
    override fun dismiss() {
        // Intercept dismiss to properly animate the bottomsheet from its current position.
        when (behavior.state) {
            BottomSheetBehavior.STATE_HIDDEN -> super.dismiss()
            else -> behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    override fun getTheme(): Int = R.style.BottomSheetComposeWrapper

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val dialog = dialog as BottomSheetDialog
        val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
        // If the sheet view is missing, none of the setup runs and behavior stays uninitialized.
        if(bottomSheet != null) {
            behavior = BottomSheetBehavior.from(bottomSheet)
            // With collapse skipped and a peek height of 0, the sheet moves only between hidden
            // and expanded. Starting hidden lets it slide in later.
            behavior.skipCollapsed = true
            behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            behavior.peekHeight = 0
            val layoutParams = bottomSheet.layoutParams
            layoutParams.height = nativeSheetHeight
            bottomSheet.layoutParams = layoutParams

            // Transparent bars let the sheet and the scrim draw behind the status and navigation
            // bars.
            dialog.window?.setStatusBarColor(Color.TRANSPARENT)
            dialog.window?.setNavigationBarColor(Color.TRANSPARENT)

            applyDynamicScrim(behavior)
            dontConsumeWindowInsets(bottomSheet)

            // Replaces the default outside-tap cancel, so a tap animates the sheet down before the
            // dialog goes.
            dialog.findViewById<View>(com.google.android.material.R.id.touch_outside)?.setOnClickListener {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }

            // Tied to viewLifecycleOwner, so the callback is removed along with the view.
            dialog.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }

            dialog.setOnShowListener {
                // Waits for the pre-draw after layout, so that the expand animation starts from a
                // measured sheet height.
                OneShotPreDrawListener.add(bottomSheet) {
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED) // Expand only after layout done
                }
            }
        }
    }
}
