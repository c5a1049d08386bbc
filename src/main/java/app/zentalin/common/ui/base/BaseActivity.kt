/*
 * Base activity that fixes orientation, theme and close animation at creation, and wires the
 * shared header and footer views when a layout is set. A modal flag is read once in onCreate and
 * then decides the close animation, the footer back label and the transition pair used by
 * overridePendingTransition. The footer helpers expect setContentView to have been called with a
 * layout containing footer_view, and the visibility checks expect that view to be laid out. The
 * theme is resolved from the dark theme preference each time getTheme is called. Helpers for
 * utility singletons, modal launches and an error dialog are shared by all subclasses.
 */
package app.zentalin.common.ui.base

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.view.WindowCompat

import app.zentalin.R
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.dialog.MessageDialogFragment
import app.zentalin.common.ui.dialog.MessageDialogCallback
import app.zentalin.common.ui.theme.enableSlideDownOnClose
import app.zentalin.common.ui.theme.enableSlideOutOnClose
import app.zentalin.common.ui.theme.isModalActivity
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ReportUtil
import app.zentalin.common.utils.ViewUtil

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Assigned only when the layout has a header view; otherwise it stays null and
     * updateSubHeadline does nothing.
     */
    private var subTitle: TextView? = null
    /**
     * Set only in onCreate, so it keeps the same value for the activity's whole lifetime.
     */
    private var modalActivity = false
    val TITLE_REQUEST_CODE = 9988

    /**
     * Subclass hooks: headline and subHeadline fill the header texts, and useFullscreen decides
     * whether content draws behind the system bars and the header content gets a status-bar
     * margin.
     */
    open fun headline(): String = ""
    open fun subHeadline(): String? = null
    open fun useFullscreen(): Boolean = true

    /**
     * Re-reads headline(); if the layout has no header title view, the safe call skips the
     * assignment.
     */
    fun updateHeadline() {
        findViewById<TextView>(R.id.header_view_title)?.text = headline()
    }

    fun updateSubHeadline() {
        subTitle?.text = subHeadline()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // lock orientation to portrait where configured
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Captured before super.onCreate and kept for later; it picks the close animation below
        // and the footer labels in setContentView.
        modalActivity = isModalActivity()

        super.onCreate(savedInstanceState)

        if (modalActivity) {
            enableSlideDownOnClose()
        } else {
            enableSlideOutOnClose()
        }
    }

    /**
     * Only the layout-resource overload is overridden, so header and footer wiring happens only
     * for content set by resource id. Layouts without header_view or footer_view skip that part.
     */
    override fun setContentView(layoutResID: Int) {
        if (useFullscreen()) {
            // Lets content draw under the status and navigation bars, which is why the header
            // margin and footer padding below are needed.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        super.setContentView(layoutResID)

        // set up header view
        findViewById<ViewGroup>(R.id.header_view)?.let { headerView ->

            // Header with back button
            headerView.findViewById<ImageViewButton>(R.id.header_view_back).setOnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }
            val title = headerView.findViewById<TextView>(R.id.header_view_title)
            subTitle = headerView.findViewById(R.id.header_view_subtitle)
            title.text = headline()
            // The header must contain a header_view_subtitle view; the !! throws otherwise.
            subTitle!!.text = subHeadline()

            // A null or empty subHeadline leaves the subtitle text empty, and in that case the
            // title's padding is cleared.
            if (subTitle!!.text.isEmpty())
                title.setPadding(0, 0, 0, 0)

            //add padding to content view
            if (useFullscreen()) {
                // The cast requires header_view_content to sit in a RelativeLayout. Its top margin
                // equals the status bar height, so the header content starts below the status bar.
                val contentView = headerView.findViewById<View>(R.id.header_view_content)
                val params = contentView.layoutParams
                (params as RelativeLayout.LayoutParams).topMargin =
                    viewUtil().getStatusBarHeight()
                contentView.layoutParams = params
            }
        }

        // set up footer view
        findViewById<ViewGroup>(R.id.footer_view)?.let { footerView ->

            //set footer padding for nav bar space
            footerView.setPadding(0, 0, 0, viewUtil().getNaviBarHeight(this))

            // Footer buttons
            val button = footerView.findViewById<Button>(R.id.footer_button_back)
            // Modal screens label the back button Cancel and drop its compound drawables; other
            // screens label it Back and keep their drawables.
            if (modalActivity) {
                button.text = resources.getString(R.string.Cancel)
                button.setCompoundDrawables(null, null, null, null)
            } else {
                button.text = resources.getString(R.string.Back)
            }
            // Both back controls go through the dispatcher, so any registered back callbacks run
            // before the default finish.
            button.setOnClickListener {
                onBackPressedDispatcher.onBackPressed()
            }
            val resultButton = footerView.findViewById<Button>(R.id.footer_button_done)
            resultButton.text = resources.getString(R.string.Done)
            // onDonePressed defaults to a back press, so subclasses override it to act on Done.
            resultButton.setOnClickListener { onDonePressed() }
        }
    }

    /**
     * Only enabled state and alpha change; the width is left alone, unlike hideFooterPositive.
     */
    fun updateFooterPositiveButtonEnabled(enabled: Boolean) {
        val button = footerDoneButton()
        // A disabled button is dimmed to 0.5 alpha and isFooterPositiveButtonVisible still reports
        // it as visible.
        if (enabled) {
            button.isEnabled = true
            button.alpha = 1.0f
        } else {
            button.isEnabled = false
            button.alpha = 0.5f
        }
    }

    /**
     * Throws if the current layout has no footer_view, so call it only after setContentView with a
     * footer layout.
     */
    fun footerDoneButton(): Button {
        return findViewById<ViewGroup>(R.id.footer_view).findViewById(R.id.footer_button_done)
    }

    fun isFooterPositiveButtonVisible(): Boolean {
        val button = findViewById<ViewGroup>(R.id.footer_view).findViewById<Button>(R.id.footer_button_done)
        // Visible means laid out (before layout the width is 0) and not fully transparent.
        return (button.width > 0 && button.alpha > 0f)
    }

    fun hideFooterPositive(animated: Boolean) {
        // Repeated calls do nothing. Before layout the button width is 0, so it already counts as
        // hidden and nothing happens.
        if (!isFooterPositiveButtonVisible()) return
        val footerView = findViewById<ViewGroup>(R.id.footer_view)
        val cancelButton = footerView.findViewById<Button>(R.id.footer_button_back)
        val doneButton = footerView.findViewById<Button>(R.id.footer_button_done)
        // Cancel takes the whole footer width minus the dpToPx(20f) result; with a 1080 px footer
        // and a 60 px result, cancel ends at 1020 px and done at 0.
        val newwidth = footerView.width - viewUtil().dpToPx(20f)
        if (!animated) {
            var params = doneButton.layoutParams
            params.width = 0
            doneButton.layoutParams = params

            params = cancelButton.layoutParams
            params.width = newwidth
            cancelButton.layoutParams = params

        } else {
            // Cancel grows from its current width to the target while done shrinks to 0; both
            // animators write layoutParams on every frame.
            val onewidthanimation = ValueAnimator.ofInt(cancelButton.width, newwidth)
            onewidthanimation.addUpdateListener { valueAnimator ->
                val iAnimatedValue = valueAnimator.animatedValue as Int
                val params = cancelButton.layoutParams
                params.width = iAnimatedValue
                cancelButton.layoutParams = params
            }

            // Shrinks the done button from its current width to 0 alongside cancel.
            val twowidthanimation = ValueAnimator.ofInt(doneButton.width, 0)
            twowidthanimation.addUpdateListener { valueAnimator ->
                val iAnimatedValue = valueAnimator.animatedValue as Int
                val params = doneButton.layoutParams
                params.width = iAnimatedValue
                doneButton.layoutParams = params
            }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(onewidthanimation, twowidthanimation)
            // The overshoot interpolator, shared by both animators over 300 ms, briefly carries
            // the widths past their targets before settling.
            animatorSet.interpolator = OvershootInterpolator(0.9f)
            animatorSet.setDuration(300).start()
        }
    }

    fun showFooterPositive(animated: Boolean) {
        // Already visible means there is nothing to do; an unlaid-out button counts as hidden, so
        // a show before layout still sets widths.
        if (isFooterPositiveButtonVisible()) return
        val footerView = findViewById<ViewGroup>(R.id.footer_view)
        val cancelButton = footerView.findViewById<Button>(R.id.footer_button_back)
        val doneButton = footerView.findViewById<Button>(R.id.footer_button_done)
        // Each button gets half of the row's width minus the dpToPx(20f) result; with a 1080 px
        // row and a 60 px result, both end at 480 px.
        val newwidth = (doneButton.parent as ViewGroup).width / 2 - viewUtil().dpToPx(20f)
        if (!animated) {
            var params = doneButton.layoutParams
            params.width = newwidth
            doneButton.layoutParams = params

            params = cancelButton.layoutParams
            params.width = newwidth
            cancelButton.layoutParams = params
        } else {
            // Cancel starts from the full row width, not its current width, while done grows from
            // 0 to the same target.
            val onewidthanimation = ValueAnimator.ofInt(
                (doneButton.parent as ViewGroup).width, newwidth
            )
            onewidthanimation.addUpdateListener { valueAnimator ->
                val iAnimatedValue = valueAnimator.animatedValue as Int
                val params = cancelButton.layoutParams
                params.width = iAnimatedValue
                cancelButton.layoutParams = params
            }

            val twowidthanimation = ValueAnimator.ofInt(0, newwidth)
            twowidthanimation.addUpdateListener { valueAnimator ->
                val iAnimatedValue = valueAnimator.animatedValue as Int
                val params = doneButton.layoutParams
                params.width = iAnimatedValue
                doneButton.layoutParams = params
            }

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(onewidthanimation, twowidthanimation)
            animatorSet.interpolator = OvershootInterpolator(0.9f)
            animatorSet.setDuration(300).start()
        }
    }

    /**
     * The fragment's fragmentUuid is used as its manager tag.
     */
    open fun showCard(card: InteractionFragment) {
        card.show(supportFragmentManager, card.fragmentUuid)
    }

    /**
     * Picks the close animation pair from the modal flag: slide down for modal screens, slide out
     * otherwise. API 34 and up use overrideActivityTransition with OVERRIDE_TRANSITION_CLOSE, and
     * older versions use the pending-transition call.
     */
    fun overridePendingTransition() {
        if (modalActivity) {
            if (Build.VERSION.SDK_INT >= 34) {
                overrideActivityTransition(
                    OVERRIDE_TRANSITION_CLOSE,
                    R.anim.activity_open_enter,
                    R.anim.slide_down
                )
            } else {
                overridePendingTransition(R.anim.activity_open_enter, R.anim.slide_down)
            }
        } else {
            if (Build.VERSION.SDK_INT >= 34) {
                overrideActivityTransition(
                    OVERRIDE_TRANSITION_CLOSE,
                    R.anim.activity_slide_out_enter,
                    R.anim.activity_slide_out_exit
                )
            } else {
                overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
            }
        }
    }

    open fun onDonePressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    open fun darkThemeStyle(): Int = R.style.AppTheme29_Dark
    open fun lightThemeStyle(): Int = R.style.AppTheme29

    /**
     * MODE_NIGHT_FOLLOW_SYSTEM defers to the current configuration; any stored value other than 1
     * gives the light theme.
     */
    open fun isDarkModePreferenceSelected(): Boolean {
        return if (preferences().darkTheme == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            isSystemDarkModeOn()
        } else {
            // 1 selects the dark theme
            preferences().darkTheme == 1
        }
    }

    fun isSystemDarkModeOn(): Boolean {
        // Masks uiMode down to its night bits; if any link in the chain is null the result is null
        // and the method reports false.
        val currentNightMode = resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        return currentNightMode != null && currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * Applies the dark or light style over the base theme with force set to true, so the
     * preference is checked again on each call. Subclasses change the styles only through
     * darkThemeStyle and lightThemeStyle.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()

        if (isDarkModePreferenceSelected()) {
            theme.applyStyle(darkThemeStyle(), true)
        } else {
            theme.applyStyle(lightThemeStyle(), true)
        }

        return theme
    }

    /**
     * Each accessor passes the application context rather than the activity to the matching get
     * call.
     */
    fun viewUtil() = ViewUtil.get(applicationContext)
    fun preferences() = Preferences.get(applicationContext)
    fun holidayUtil() = HolidayUtil.get(applicationContext)
    fun reportUtil() = ReportUtil.get(applicationContext)

    fun startModalActivityForResult(intent: Intent, requestCode: Int) {
        // The started activity receives a boolean modalActivity extra set to true and enters with
        // the slide-up animation.
        intent.putExtra("modalActivity", true)
        startActivityForResult(intent, requestCode)
        overridePendingTransition(R.anim.slide_up, R.anim.activity_open_exit)
    }

    fun showErrorMessage(
        errorMessage: String
    ) {
        val messageDialogFragment = MessageDialogFragment()
        messageDialogFragment.title = getString(R.string.oops)
        messageDialogFragment.message = errorMessage
        // The single button only dismisses the dialog, which is shown under the tag MessageDialog.
        messageDialogFragment.button1callback = MessageDialogCallback { messageDialogFragment.dismiss() }
        messageDialogFragment.show(supportFragmentManager, "MessageDialog")
    }
}
