/*
 * Provides shared behaviour for the app's activities: it locks orientation, lays content edge to
 * edge, fills in optional header and footer bars, themes itself from a preference, and launches
 * child activities with custom transitions. It also keeps a stack of overlay cards, which are
 * InteractionFragments, each placed in its own DragLayout above a black dim view inside
 * mainLayout. showCard builds both views, records them in dimViews, dragViews and cardStack, and
 * fades the dim view in. hideCard removes the fragment, fades the dim view out, and only then
 * detaches the views and list entries. isAnimatingFragment blocks new cards while either animation
 * runs, and mainLayout must already be set by onStart before a card is shown.
 */
package app.zentalin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.zentalin.util.HolidayUtil
import app.zentalin.util.Preferences
import app.zentalin.util.ReportUtil
import app.zentalin.util.ViewUtil
import app.zentalin.view.DragLayout
import app.zentalin.view.DragLayoutCallback
import app.zentalin.view.ImageViewButton

abstract class BaseActivity: AppCompatActivity() {
    /**
     * First child of the android content view, assigned once in onStart; showCard and hideCard
     * dereference it with !!, so they throw if called before the first onStart.
     */
    var mainLayout: ViewGroup? = null
        private set

    /**
     * Parallel per-card lists: each view is tagged with its card's fragmentUuid and found by that
     * tag; entries are added in showCard and removed only when the hide fade ends.
     */
    val dimViews = mutableListOf<View>()
    val dragViews = mutableListOf<DragLayout>()

    /**
     * Used by dimAlphaForTopCard when fewer than two dim views exist; this private value is only
     * set at its declaration here.
     */
    private var dimAlphaMax: Float = Constants.DIM_ALPHA_DEFAULT
    /**
     * True from the start of showCard until the dim fade-in ends, and from hideCard until the
     * fade-out ends; while true, showCard returns without adding anything.
     */
    private var isAnimatingFragment: Boolean = false
    fun setAnimatingFragment(isAnimatingFragment: Boolean) {
        this.isAnimatingFragment = isAnimatingFragment
    }

    /**
     * Set by startActivityForResult for request codes other than -1 and cleared in
     * onActivityResult, so at most one such child is started at a time.
     */
    private var hasChildActivity: Boolean = false

    private var modalActivity: Boolean = false

    /**
     * Request code that onActivityResult uses to route TitleActivity results to the title hooks.
     */
    val TITLE_REQUEST_CODE = 9988
    private var subTitle: TextView? = null

    /**
     * Fragment uuids of open cards in the order they were shown; the last entry is the top card,
     * and it is removed as soon as hiding begins, before its views are gone.
     */
    val cardStack = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Orientation is requested before super.onCreate so the activity starts in portrait when
        // the resource flag is set.
        if (resources.getBoolean(R.bool.portrait_only)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Read before super.onCreate and kept for the footer back-button label and the close
        // transition in overridePendingTransition.
        modalActivity = isModalActivity()
        super.onCreate(savedInstanceState)
    }

    /**
     * Subclasses can override this to force modal behaviour regardless of the intent extra set by
     * startModalActivityForResult.
     */
    open fun isModalActivity(): Boolean {
        return intent.getBooleanExtra("modalActivity", false)
    }

    override fun setContentView(layoutResID: Int) {
        // Edge-to-edge is set before inflating: API 30+ stops fitting system windows, and older
        // versions use FLAG_LAYOUT_NO_LIMITS. Content then draws under the bars, which is why the
        // header margin and footer padding are added below.
        if (useFullscreen()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
            } else {
                @Suppress("DEPRECATION")
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )
            }
        }

        super.setContentView(layoutResID)

        // Header and footer are optional; layouts without these ids skip the matching setup.
        val headerView = findViewById(R.id.header_view) as ViewGroup?

        // Setup Header bar
        if (headerView != null){

            // Setup back button and titles
            headerView.findViewById<ImageViewButton>(R.id.header_view_back).setOnClickListener { onBackPressed() }
            val title = headerView.findViewById<TextView>(R.id.header_view_title)
            subTitle = headerView.findViewById<TextView>(R.id.header_view_subtitle)

            title.text = headline()
            // subHeadline returns null by default, which the TextView shows as empty text, so the
            // isEmpty check below then removes the title padding.
            subTitle!!.text = subHeadline()
            if (subTitle!!.text.isEmpty()){
                title.setPadding(0, 0, 0, 0)
            }

            // consume top paddings - content view
            if (useFullscreen()) {
                // Only in fullscreen is the header content pushed below the status bar; the cast
                // assumes the content sits in a RelativeLayout.
                val f = headerView.findViewById<View>(R.id.header_view_content)
                val params = (f.layoutParams as RelativeLayout.LayoutParams)
                params.topMargin = viewUtil().statusBarHeight
                f.layoutParams = params
            }
        }

        val footerView = findViewById(R.id.footer_view) as ViewGroup?
        // Setup Footer view
        if (footerView != null){
            // setup footer
            footerView.setPadding(0,0,0, viewUtil().getNaviBarHeight(this))

            // setup back button
            val footerBackButton = footerView.findViewById<Button>(R.id.footer_button_back)
            // Modal screens show Cancel without icons; other screens show Back and keep the
            // layout's compound drawables.
            if (modalActivity){
                footerBackButton.text = resources.getString(R.string.Cancel)
                footerBackButton.setCompoundDrawables(null,null,null,null)
            }else{
                footerBackButton.text = resources.getString(R.string.Back)
            }

            footerBackButton.setOnClickListener { onBackPressed()}

            // setup ok button
            val footerDoneButton = footerView.findViewById<Button>(R.id.footer_button_done)
            footerDoneButton.text = resources.getString(R.string.Done)

            // Done calls onDonePressed, which by default finishes like the system back action,
            // without closing cards or setting the custom close transition.
            footerDoneButton.setOnClickListener { onDonePressed() }

        }
    }

    /**
     * Hooks read once in setContentView to fill the header; subclasses override them to change the
     * texts or turn off edge-to-edge layout.
     */
    open fun headline(): String{
        return ""
    }

    open fun subHeadline(): String?{
        return null
    }

    open fun useFullscreen(): Boolean{
        return true
    }

    /**
     * Re-reads subHeadline after state changes; does nothing when the layout had no header.
     */
    public fun updateSubHeadline(){
        subTitle?.text = subHeadline()
    }

    /**
     * Both footer accessors throw if the current layout has no footer view.
     */
    fun footerDoneButton(): Button{
        return (findViewById(R.id.footer_view) as ViewGroup).findViewById(R.id.footer_button_done) as Button
    }

    fun footerBackButton(): Button{
        return (findViewById(R.id.footer_view) as ViewGroup).findViewById(R.id.footer_button_back) as Button
    }

    /**
     * A disabled Done button is shown at half opacity rather than hidden, so it still counts as
     * visible.
     */
    fun updateFooterPositiveButtonEnabled(value: Boolean){
        if (value){
            footerDoneButton().alpha = 1.0f
            footerDoneButton().isEnabled = true
        } else {
            footerDoneButton().alpha = 0.5f
            footerDoneButton().isEnabled = false
        }
    }

    fun isFooterPositiveButtonVisible(): Boolean{
        val doneButton = (findViewById(R.id.footer_view) as ViewGroup).findViewById(R.id.footer_button_done) as Button
        // The button counts as visible when it has width and is not fully transparent, so a shown
        // but disabled button at alpha 0.5 still counts as visible.
        if (doneButton.width > 0 && doneButton.alpha > 0f){
            return true
        }
        return false
    }

    /**
     * Collapses Done to width 0 and widens Back to the footer width minus a 20 dp margin. For
     * example, with a 1000 px footer and a 60 px margin, Back goes to 940 px. It returns early
     * when Done is already hidden.
     */
    fun hideFooterPositive(animated: Boolean){
        if (!isFooterPositiveButtonVisible()){
            return
        }

        val v = findViewById(R.id.footer_view) as ViewGroup
        val footerBackButton = v.findViewById(R.id.footer_button_back) as Button
        val footerOKButton = v.findViewById(R.id.footer_button_done) as Button

        val margin = viewUtil().dpToPx(20f)
        val fullWidth = v.width - margin

        if (!animated) {
            var lp0 = footerOKButton.layoutParams
            lp0.width = 0
            footerOKButton.layoutParams = lp0

            lp0 = footerBackButton.layoutParams
            lp0.width = fullWidth
            footerBackButton.layoutParams = lp0
        } else {
            val animator1 = ValueAnimator.ofInt(footerBackButton.width, fullWidth)
            animator1.addUpdateListener { valueAnimator ->
                val lp = footerBackButton.layoutParams
                lp.width = valueAnimator.animatedValue as Int
                footerBackButton.layoutParams = lp
            }

            // Both widths start from the views' current sizes and are written back to their layout
            // params on every frame.
            val animator2 = ValueAnimator.ofInt(footerOKButton.width, 0)
            animator2.addUpdateListener { valueAnimator ->
                val lp = footerOKButton.layoutParams
                lp.width = valueAnimator.animatedValue as Int
                footerOKButton.layoutParams = lp
            }

            val set = AnimatorSet()
            set.playTogether(animator1, animator2)
            // The overshoot interpolator briefly carries both widths past their targets before
            // they settle.
            set.interpolator = OvershootInterpolator(0.9f)
            set.setDuration(300).start()
        }
    }

    /**
     * Splits the Done button's parent width between the two buttons, each taking half minus the
     * margin: a 1000 px parent with a 60 px margin gives 440 px each. Before the first layout,
     * widths are 0, so Done counts as hidden.
     */
    fun showFooterPositive(animated: Boolean){
        if (isFooterPositiveButtonVisible()) {
            return
        }

        val v = findViewById(R.id.footer_view) as ViewGroup
        val footerBackButton = v.findViewById(R.id.footer_button_back) as Button
        val footerOKButton = v.findViewById(R.id.footer_button_done) as Button
        val parent = footerOKButton.parent as ViewGroup

        val margin = viewUtil().dpToPx(20f)
        val halfWidth = parent.width / 2 - margin

        if (!animated) {
            var lp0 = footerOKButton.layoutParams
            lp0.width = halfWidth
            footerOKButton.layoutParams = lp0

            lp0 = footerBackButton.layoutParams
            lp0.width = halfWidth
            footerBackButton.layoutParams = lp0
        }else{
            // The animated path starts Back from the full parent width and Done from 0, not from
            // their current widths.
            val animator1 = ValueAnimator.ofInt(parent.width, halfWidth)
            animator1.addUpdateListener { valueAnimator ->
                val lp = footerBackButton.layoutParams
                lp.width = valueAnimator.animatedValue as Int
                footerBackButton.layoutParams = lp
            }

            val animator2 = ValueAnimator.ofInt(0, halfWidth)
            animator2.addUpdateListener { valueAnimator ->
                val lp = footerOKButton.layoutParams
                lp.width = valueAnimator.animatedValue as Int
                footerOKButton.layoutParams = lp
            }

            val set = AnimatorSet()
            set.playTogether(animator1, animator2)
            set.setInterpolator(OvershootInterpolator(0.9f))
            set.setDuration(300).start()
        }
    }

    override fun onStart() {
        super.onStart()

        // The main layout is captured only on the first onStart, so later restarts keep the same
        // reference and listener.
        if (mainLayout == null){
            mainLayout = (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup
            val activity: BaseActivity = this
            // keep the main layout at its previous bounds while a card is being dragged
            mainLayout!!.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
                for (drag in activity.dragViews){
                    // While any card is being dragged, a relayout of the main layout is undone by
                    // restoring its previous bounds.
                    if (drag.isMoving){
                        view.top = oldTop
                        view.bottom = oldBottom
                        view.left = oldLeft
                        view.right = oldRight
                    }
                }
            }
        }
    }

    /**
     * Uses level 2 once two or more dim views exist, and dimAlphaMax for zero or one. In dark mode
     * the result is multiplied by 1.5, so a single card in dark mode gets 1.5 times dimAlphaMax.
     */
    public fun dimAlphaForTopCard(): Float{
        var alpha = Constants.DIM_ALPHA_LEVEL_2
        if (dimViews.size < 2){
            alpha = dimAlphaMax
        }
        if (ViewUtil.isDarkMode(this)){
            alpha = alpha * 1.5f
        }
        return alpha
    }

    public fun hideCard(fragment: InteractionFragment){
        hideCard(fragment.fragmentUuid)
    }

    /**
     * Does nothing when no card is on the stack.
     */
    fun hideCard(){
        // hide the topmost card from the stack
        if (!cardStack.isEmpty()){
            hideCard(cardStack.last())
        }
    }

    open fun hideCard(cardTag: String){
        hideCard(cardTag, null)
    }

    /**
     * Acts only when the tag is on the stack and the fragment still exists; otherwise the call is
     * silently ignored.
     */
    open fun hideCard(cardTag: String, callback: (() -> Unit)?){
        val fragment = supportFragmentManager.findFragmentByTag(cardTag) as InteractionFragment?

        // only close cards that are on the stack and still attached
        if (cardStack.contains(cardTag) && fragment != null){

            cardStack.remove(cardTag)

            // Throws if no dim view carries this uuid; the drag layout may be null and removeView
            // then has nothing to remove.
            val dimView = dimViewForUiid(fragment.fragmentUuid)!!
            val dragLayout = dragViewForUiid(fragment.fragmentUuid)

            isAnimatingFragment = true

            // close fragment
            val durationAdj = dimView.alpha / dimAlphaForTopCard()
            var animDown = R.anim.slide_down
            if (durationAdj <= 0.01)
                animDown = R.anim.slide_down_fast
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.slide_up, animDown)
            fragmentTransaction.remove(fragment)
            // Removal runs synchronously, so the fragment is gone before the fade starts.
            fragmentTransaction.commitNowAllowingStateLoss()

            // close dim layout
            val animator = ValueAnimator()
            animator.setFloatValues(dimView.alpha,0f)
            animator.addUpdateListener { valueAnimator ->
                dimView.alpha = valueAnimator.animatedValue as Float
            }
            animator.duration = (resources.getInteger(R.integer.card_down_animation_time) * durationAdj).toLong()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The callback runs before the card's views are detached, while they are still
                    // in mainLayout.
                    if (callback != null){
                        callback()
                    }
                    mainLayout!!.removeView(dimView)
                    mainLayout!!.removeView(dragLayout)

                    dragViews.remove(dragLayout)
                    dimViews.remove(dimView)

                    // Both lists are updated and the animating flag is cleared only here, so
                    // showCard stays blocked until the fade-out finishes.
                    setAnimatingFragment(false)
                    cardDidClose()
                }
            })
            animator.start()
        }
    }

    /**
     * Linear searches by tag that return the first match, or null when no view carries the uuid.
     */
    fun dragViewForUiid(uuid: String): DragLayout?{
        for (v in dragViews){
            if (v.tag == uuid){
                return v
            }
        }
        return null
    }

    public fun dimViewForUiid(uuid: String): View?{
        for (d in dimViews){
            if (d.tag == uuid){
                return d
            }
        }
        return null
    }

    /**
     * Hook called after a card's fade-out has finished and its views are removed.
     */
    public open fun cardDidClose(){

    }

    /**
     * The uuid is pushed onto cardStack only after the views are built; because both overloads
     * check the flag, a blocked call changes neither the views nor the stack.
     */
    public open fun showCard(fragment: InteractionFragment){

        val cardTag = fragment.fragmentUuid

        if (isAnimatingFragment){
            return
        }
        showCard(fragment, cardTag)

        cardStack.add(fragment.fragmentUuid)
    }

    /**
     * This overload does not touch cardStack, so callers that use it directly manage the stack
     * themselves.
     */
    fun showCard(fragment: InteractionFragment, cardTag: String){
        if (isAnimatingFragment){
            return
        }
        isAnimatingFragment = true

        val activity: BaseActivity = this
        val fragmentManager = supportFragmentManager
        val context = applicationContext

        // create a new dimLayout view for the given card
        val dimLayout = FrameLayout(context)
        dimLayout.tag = fragment.fragmentUuid
        dimLayout.setBackgroundColor(Color.BLACK)
        dimLayout.alpha = 0f
        dimLayout.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        // The dim view is added before the drag layout, so the drag layout is drawn above it.
        mainLayout!!.addView(dimLayout)

        // create a new dragView view for the given card
        val dragLayout = DragLayout(context)
        // The fragment transaction adds the card by container id, so each drag layout gets an id
        // from the current list size plus a fixed offset.
        dragLayout.id = dragViews.size + 79403243
        dragLayout.tag = fragment.fragmentUuid
        dragLayout.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT)
        dragViews.add(dragLayout)
        dimViews.add(dimLayout)

        // The dim follows how far the card is open: at 0.5 open it shows half the top-card alpha.
        dragLayout.setPercentOpenChanged { percentOpen ->
            dimLayout.alpha = activity.dimAlphaForTopCard() * percentOpen
        }

        dragLayout.setViewClosedByDragging {fragment.closeView()}

        // setup callback to identify when view should be moved or not
        dragLayout.setDragCallback (object : DragLayoutCallback{
            // Drags are captured only if the fragment under this tag is still an
            // InteractionFragment that accepts the touch point; a missing fragment gives false.
            override fun shouldCaptureView(view: View, x: Int, y: Int): Boolean {
                val f: Fragment? = supportFragmentManager.findFragmentByTag(cardTag)

                return (f as? InteractionFragment)?.shouldCaptureDrag(x, y) ?: false
            }

        })
        mainLayout!!.addView(dragLayout)

        // setup card
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(upAnimation(fragment), R.anim.slide_down)

        fragmentTransaction.add(dragLayout.id, fragment, cardTag)
        // allowing state loss, so the commit also works after the activity state was saved
        fragmentTransaction.commitAllowingStateLoss()

        // This is taken after the new dim view is added, so the first card gets dimAlphaMax and
        // later cards get level 2.
        val dimAlpha = dimAlphaForTopCard()

        // setup dim animation
        val animator = ValueAnimator()
        animator.setFloatValues(0f, dimAlpha)
        animator.addUpdateListener({
            dimLayout.alpha = it.animatedValue as Float
        })
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                activity.setAnimatingFragment(false)
            }
        })
        animator.setDuration(resources.getInteger(R.integer.card_up_animation_time).toLong())
        animator.start()
    }

    /**
     * Subclasses override this for Done; the default skips this class's card handling and close
     * transition.
     */
    open fun onDonePressed(){
        super.onBackPressed()
    }

    override fun onBackPressed() {
        // close the topmost card first, if any
        if (dragViews.size > 0){
            hideCard()
            return
        }

        super.onBackPressed()
        overridePendingTransition()
    }

    /**
     * Modal screens close by sliding down; others use the slide-out pair. On API 34+ this is
     * registered through overrideActivityTransition instead of the deprecated call.
     */
    fun overridePendingTransition() {
        if (modalActivity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.activity_open_enter, R.anim.slide_down)
            }else{
                @Suppress("DEPRECATION")
                overridePendingTransition(R.anim.activity_open_enter, R.anim.slide_down)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
            }else{
                @Suppress("DEPRECATION")
                overridePendingTransition(R.anim.activity_slide_out_enter, R.anim.activity_slide_out_exit)
            }
        }
    }

    /**
     * Theme hooks that getTheme applies; subclasses override them to supply their own styles.
     */
    open fun darkThemeStyle(): Int{
        return R.style.AppTheme29_Dark
    }

    open fun lightThemeStyle(): Int{
        return R.style.AppTheme29
    }

    /**
     * darkTheme value -1 follows the system, 1 forces dark, and any other value selects light.
     */
    open fun isDarkModePreferenceSelected(): Boolean{
        val dark = preferences().darkTheme
        return if (dark == -1){
            isSystemDarkModeOn()
        } else (dark == 1)
    }

    fun isSystemDarkModeOn(): Boolean {
        // If any part of the chain is null, the result is null, which is not NIGHT_YES, so the
        // check returns false.
        val currentNightMode = this.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)
        return currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * The chosen style is applied with force on every getTheme call, so a changed preference takes
     * effect on the next call.
     */
    override fun getTheme(): Resources.Theme {
        val theme = super.getTheme()

        // Check if the user has set dark mode and override the theme
        if (isDarkModePreferenceSelected()) {
            theme.applyStyle(darkThemeStyle(), true)
        } else {
            theme.applyStyle(lightThemeStyle(), true)
        }
        return theme
    }

    /**
     * The helper accessors below all pass the application context to each helper's get.
     */
    fun viewUtil(): ViewUtil {
        return ViewUtil.get(applicationContext)
    }

    fun preferences(): Preferences {
        return Preferences.get(applicationContext)
    }

    fun holidayUtil(): HolidayUtil {
        return HolidayUtil.get(applicationContext)
    }

    fun reportUtil(): ReportUtil {
        return ReportUtil.get(applicationContext)
    }

    /**
     * Confirmation dialogs rise with a smaller slide than other cards.
     */
    fun upAnimation(fragment: Fragment): Int {
        return if (fragment is ConfirmationDialog){
            R.anim.slide_up_small_card
        } else {
            R.anim.slide_up
        }
    }

    /**
     * Goes through the guarded startActivityForResult, but the slide transition is requested even
     * when that start was skipped.
     */
    fun startSlideActivityForResult(intent: Intent, requestCode: Int){
        startActivityForResult(intent, requestCode)
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.activity_slide_in_enter, R.anim.activity_slide_in_exit)
    }

    fun startModalActivityForResult(intent: Intent, requestCode: Int){
        // Sets the extra that the child's isModalActivity reads, so the child labels its footer
        // Cancel and closes by sliding down.
        intent.putExtra("modalActivity", true)
        startActivityForResult(intent, requestCode)
        @Suppress("DEPRECATION")
        overridePendingTransition(R.anim.slide_up, R.anim.activity_open_exit)
    }

    override fun startActivityForResult(intent: Intent, requestCode: Int){
        // prevent starting a second activity while a child activity is open
        if (hasChildActivity){
            return
        }
        // A request code of -1 does not set the guard, so such starts never block later ones.
        if (requestCode != -1){
            hasChildActivity = true
        }
        super.startActivityForResult(intent, requestCode)

    }

    public open fun startTitleActivity(title: String, showAutoSuggest: Boolean, hint: String?, headerTitle: String?){
        // The result comes back as the "result" extra handled in onActivityResult; the 0, 0
        // transition opens the screen without animation.
        val intent = Intent(this , TitleActivity::class.java)

        intent.putExtra("title", title)
        intent.putExtra("headerTitle", headerTitle)
        intent.putExtra("showAutoSuggest", showAutoSuggest)
        intent.putExtra("hint", hint)
        intent.putExtra("statusBarColor", ViewUtil.getStyledColor(R.attr.backgroundHeaderFooter, this))

        startActivityForResult(intent, TITLE_REQUEST_CODE)

        @Suppress("DEPRECATION")
        overridePendingTransition(0, 0)
    }

    public open fun startTitleActivity(title: String) {
        startTitleActivity(title, false, null, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The guard is cleared for every result, whatever the request code.
        hasChildActivity = false
        if (requestCode == TITLE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringExtra("result")

                // An OK result whose text is missing or empty calls onTitleActivityClear; a
                // cancelled result, or one with no data, calls neither hook.
                if (result.isNullOrEmpty()){
                    onTitleActivityClear()
                } else {
                    onTitleActivityResult(result)
                }
            }
        }
    }

    /**
     * Hooks that subclasses override to receive the TitleActivity text or its cleared state.
     */
    public open fun onTitleActivityResult(title: String){

    }

    public open fun onTitleActivityClear(){

    }

    /**
     * Shows a titled error dialog whose single button dismisses it, added under the
     * "MessageDialog" tag.
     */
    fun showErrorMessage(errorMessage: String){
        val dialog = MessageDialogFragment()
        dialog.setTitle(getString(R.string.oops))
        dialog.setMessage(errorMessage)
        dialog.setButton1callback(object : MessageDialogCallback {
            override fun onButtonClick() {
                dialog.dismiss()
            }
        })
        dialog.show(supportFragmentManager, "MessageDialog")
    }
}
