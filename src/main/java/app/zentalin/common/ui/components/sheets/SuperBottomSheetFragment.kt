package app.zentalin.common.ui.components.sheets

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import app.zentalin.common.ui.theme.getDimPerLayer
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * A base class for full-height bottom sheets built on the View system's dialog infrastructure.
 *
 * This fragment provides several customized behaviors out of the box:
 * - Full-height bottom sheet with transparent system bars
 * - Dynamic scrim whose opacity follows the sheet's slide offset
 * - Automatic state management (starts hidden, expands on show, hides before dismissing)
 * - Window insets are passed through without being consumed
 */
abstract class SuperBottomSheetFragment : BottomSheetDialogFragment() {
    /**
     * The bottom sheet behavior that controls the sheet's state and appearance.
     * Always starts in HIDDEN state and expands to [BottomSheetBehavior.STATE_EXPANDED] once shown.
     */
    protected lateinit var behavior: BottomSheetBehavior<View>

    /**
     * Dialog theme used by every sheet.
     */
    override fun getTheme(): Int {
        return app.zentalin.R.style.BottomSheetComposeWrapper
    }

    /**
     * Height of the native sheet container; full height by default.
     */
    open val nativeSheetHeight = ViewGroup.LayoutParams.MATCH_PARENT

    /**
     * Configures the sheet to start hidden, hooks into inset handling,
     * prevents Android from dimming the window, and sets up the sheet
     * for edge-to-edge rendering.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dialog = (dialog as BottomSheetDialog)
        // If the sheet view is missing, setup stops here and behavior stays uninitialized.
        val sheet = dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return

        behavior = BottomSheetBehavior.from(sheet).apply {
            // Disable collapsed state.
            skipCollapsed = true
            // The sheet starts hidden so the expand posted from the show listener slides it up
            // from off-screen.
            state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Set height
        sheet.updateLayoutParams<ViewGroup.LayoutParams> { height = nativeSheetHeight }

        // No peek height: the sheet is either hidden or expanded.
        behavior.peekHeight = 0

        // Transparent status and navigation bars.
        this.dialog?.window?.statusBarColor = Color.TRANSPARENT
        this.dialog?.window?.navigationBarColor = Color.TRANSPARENT

        applyDynamicScrim(behavior = behavior)
        dontConsumeWindowInsets(sheet = sheet)

        // Tap scrim → hide
        this.dialog?.findViewById<View>(R.id.touch_outside)?.setOnClickListener {
            // Hiding instead of dismissing lets the sheet animate out before dismiss() ends the
            // fragment.
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Back press → hide
        dialog.onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        }

        // Animate to expanded on show.
        this.dialog?.setOnShowListener {
            // Posted so the expand runs after the sheet has been laid out, rather than while the
            // dialog is still attaching.
            sheet.post {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /**
     * Creates a dynamic scrim that fades in as the sheet expands, up to the dim amount per layer.
     * Must be called after the bottom sheet view is available.
     */
    private fun applyDynamicScrim(behavior: BottomSheetBehavior<View>) {
        val window = dialog?.window ?: return
        // Kill any Android-provided dimming to get full control
        window.setDimAmount(0f)
        // With window dimming and animations off, the scrim and the sheet's slide are the only
        // visible transitions.
        window.setWindowAnimations(0)

        val sheet = dialog?.findViewById<View>(
            com.google.android.material.R.id.design_bottom_sheet
        ) ?: return
        val root = sheet.rootView as? ViewGroup ?: return

        val scrimView = View(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(Color.BLACK)
            alpha = 0f
        }

        // Index 0 draws the scrim beneath every other root child, so it sits behind the sheet.
        root.addView(scrimView, 0)

        val baseOpacity = requireContext().getDimPerLayer()

        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {}

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                // Only the collapsed-to-expanded range (0 to 1) dims. Negative offsets toward
                // hidden clamp to 0, so the scrim fades out as the sheet hides. For example, a
                // base of 0.4 at offset 0.5 gives alpha 0.2.
                val progress = slideOffset.coerceIn(0f, 1f)
                scrimView.alpha = baseOpacity * progress
            }
        })
    }

    /**
     * Ensures the dialog's views pass window insets through without consuming them.
     */
    private fun dontConsumeWindowInsets(sheet: View) {
        val dialog = (getDialog() as BottomSheetDialog)
        // The set drops duplicate views and filterNotNull skips lookups that found nothing.
        // Returning insets unchanged lets every child still receive them.
        setOf(
            getDialog()?.window?.decorView,
            dialog.findViewById<View>(android.R.id.content),
            sheet,
            dialog.findViewById<View>(R.id.container),
            dialog.findViewById<View>(R.id.coordinator),
            dialog.findViewById<View>(R.id.touch_outside),
            view
        ).filterNotNull().forEach { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
                // Don't consume insets
                insets
            }
        }
    }

    /**
     * If the sheet is not HIDDEN, hides it but keeps the fragment alive.
     * Only truly dismisses the fragment if already HIDDEN.
     */
    override fun dismiss() {
        // Calling this before onViewCreated has set behavior throws, because the lateinit property
        // is still unset. This includes the case where the sheet view was not found.
        if (behavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            behavior.state = BottomSheetBehavior.STATE_HIDDEN
        } else {
            super.dismiss()
        }
    }
}
