/*
 * Runs the tabbed screen: a bottom navigation bar swaps four tagged fragments in one container, a
 * side drawer hosts the calendar slide fragment, and a bottom edit panel opens over a fragment
 * being edited. onCreate injects dependencies, registers broadcast receivers, inflates the layout,
 * wires navigation and drawer, then picks the starting tab, whose fragment loads through the
 * navigation listener. The edit panel's views, adapter and editingFragment are shared by
 * showEditView, the enter and exit animations and the mode switch, and editAnimationRunning blocks
 * overlapping runs. The drawer is locked while a card or the edit panel is up, and theme changes
 * recreate the activity.
 */
package app.zentalin

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.WindowInsetsController
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.res.ResourcesCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.calendar.BaseMultiEditFragment
import app.zentalin.calendar.CalendarFragment
import app.zentalin.calendar.EventCardFragment
import app.zentalin.db.PasteItem
import app.zentalin.db.RealmDatabase
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.di.AppModule
import app.zentalin.di.appModuleInstance
import app.zentalin.model.CalendarDay
import app.zentalin.reports.ReportsFragment
import app.zentalin.settings.SettingsFragment
import app.zentalin.templates.TemplatesRootFragment
import app.zentalin.ui.cloud.LoginActivity
import app.zentalin.ui.messagebus.NotificationCenter
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.util.clipCorners
import app.zentalin.util.setNightMode
import app.zentalin.util.updateMarginBottom

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.play.core.review.ReviewManagerFactory

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlin.system.exitProcess

/**
 * Builds on BaseActivity's showCard, hideCard and cardStack so that the drawer is locked whenever
 * a card is on screen.
 */
class TabbarActivity : BaseActivity() {

    /**
     * Assigned in onCreate after setContentView; reading it earlier throws. Its selectedItemId is
     * copied to the Application in onDestroy so the same tab comes back after a recreate.
     */
    lateinit var navigation: BottomNavigationView

    /**
     * Set only by loadFragByTag the first time the calendar tab is loaded, so it stays null until
     * then; outside code can read it but not replace it.
     */
    var calendarFragment: CalendarFragment? = null
        private set

    /**
     * Both request codes are matched in onActivityResult; the re-authentication code is also
     * handed out through getREAUTHENTICATE_REQUEST_CODE for the auth-failure receiver.
     */
    private val INTRO_REQUEST_CODE: Int = 322
    private val REAUTHENTICATE_REQUEST_CODE: Int = 323
    /**
     * Each tag is used both as the fragment manager tag and as the key that loadFragByTag switches
     * on.
     */
    private val FRAG_CALENDAR = "calendar_frag"
    private val FRAG_REPORTS = "reports_frag"
    private val FRAG_TEMPLATES = "templates_frag"
    private val FRAG_MORE = "more_frag"

    /**
     * Cached instances consulted only when findFragmentByTag finds nothing, so each tab gets at
     * most one fragment per activity instance.
     */
    private var settingsFragment: SettingsFragment? = null
    private var reportsFragment: ReportsFragment? = null
    private var templatesFragment: TemplatesRootFragment? = null
    /**
     * The fragment currently shown in mainContainer; loadFragByTag hides it on a tab switch, the
     * navigation listener checks it to detect a tap on the tab already shown, and onDestroy saves
     * the tab only when it is non-null.
     */
    private var visibleFragment: Fragment? = null

    /**
     * View.inflate with a root attaches the layout and returns that root, so this ends up
     * referencing the tabbar_edit_frame itself.
     */
    var editView: View? = null
    private var editingFragment: BaseMultiEditFragment? = null
    /**
     * Faded to alpha 0 when the edit panel enters and back to 1 when it leaves.
     */
    var editingHideButtons: View? = null
    /**
     * Read with safe calls by updatePasteItem and restMultiSelection, but with !! in
     * editViewModeSwitch, so a mode switch needs it set first.
     */
    var editViewAdapter: EditViewAdapter? = null
    /**
     * Set by showEditView and kept afterwards; onConfigurationChanged and scrollEditViewToItem do
     * nothing while it is null.
     */
    var editRecyclerView: RecyclerView? = null
        private set
    /**
     * Set to true when the panel starts to open or close; showEditView and hideEditViewAnimated
     * return at once while it is true, and the close button's enter animation clears it when it
     * ends.
     */
    var editAnimationRunning: Boolean = false

    /**
     * Returning true lets the tapped item become selected; any other item id falls through to
     * false. The cast runs before loadFragByTag, so scrollToToday only fires when the tapped tab's
     * fragment was already the visible one. The more tab gets white status bar text, the others
     * the theme default.
     */
    private val mOnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        when (item.itemId) {
            R.id.navigation_calendar -> {
                // scroll to today if current fragment is already visible
                (this.visibleFragment as? CalendarFragment)?.scrollToToday(true)
                loadFragByTag(FRAG_CALENDAR)
                makeStatusTextDefault()
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_reports -> {
                // scroll to today if current fragment is already visible
                (this.visibleFragment as? ReportsFragment)?.scrollToToday(true)
                loadFragByTag(FRAG_REPORTS)
                makeStatusTextDefault()
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_templates -> {
                loadFragByTag(FRAG_TEMPLATES)
                makeStatusTextDefault()
                return@OnNavigationItemSelectedListener true
            }

            R.id.navigation_more -> {
                loadFragByTag(FRAG_MORE)
                makeStatusTextWhite()
                return@OnNavigationItemSelectedListener true
            }
        }
        false
    }

    /**
     * Assigned in onCreate; openDrawer, closeDrawer and the lock helpers all need it to be set
     * first.
     */
    lateinit var drawer: DrawerLayout


    /**
     * Every receiver is added here and registered right after via receivers.last(), and onDestroy
     * unregisters each one, so registration and removal stay paired.
     */
    private val receivers = mutableListOf<BroadcastReceiver>()

    /**
     * Holds the theme picked by the make*Theme methods just before restart recreates the activity.
     */
    private var useDarkTheme: Boolean = true

    /**
     * super.onCreate gets null instead of the saved state, so fragments are not restored by the
     * fragment manager and loadFragByTag creates them anew.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)

        // When the application object is not this app's Application class, the process exit is
        // posted and the activity finishes before any setup; visibleFragment stays null and
        // receivers empty, so onDestroy only calls super.
        if (application !is Application) {
            Handler(Looper.getMainLooper()).post {
                exitProcess(0)
            }

            finish()
            return
        }

        // Must run before anything reads notificationCenter, which is lateinit.
        this.inject(appModuleInstance)

        // darkTheme holds -1, 0 or 1 as the theme receiver below shows (system, light, dark).
        setNightMode(this, Preferences.get(this).darkTheme)

        // Screenshot detection is started only when developer settings are enabled.
        if (developerSettingsEnabled()) {
            launchLifecycleAwareJob {
                ScreenshotService(this@TabbarActivity)
                    .startScreenshotDetection()
            }
        }

        // Closes the drawer whenever the app broadcasts that it entered the background.
        this.receivers.add(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                this@TabbarActivity.closeDrawer()

            }
        })

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching this receiver; the
        // same flag is used for every registration here.
        registerReceiver(
            this.receivers.last(),
            IntentFilter(Constants.NOTIFICATION_ON_ENTER_BACKGROUND),
            Context.RECEIVER_NOT_EXPORTED
        )

        // Asks for the notification permission at most once: the preference flag is set before the
        // request is posted, so later broadcasts do nothing even if the user dismissed the dialog.
        this.receivers.add(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                if (!Preferences.get(context).didAskForNotificationPermission) {
                    Preferences.get(context).didAskForNotificationPermission = true
                    Handler(Looper.getMainLooper()).postDelayed({
                        ActivityCompat.requestPermissions(this@TabbarActivity, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 10003)
                    }, 100)
                }
            }
        })

        registerReceiver(
            this.receivers.last(),
            IntentFilter(Constants.NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION),
            Context.RECEIVER_NOT_EXPORTED
        )

        // Maps the stored theme value to a restart; any value other than -1, 0 or 1 leaves the
        // activity as it is, and a null context makes the !! throw.
        this.receivers.add(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                when (Preferences.get(context!!).darkTheme) {
                    -1 -> {
                        // follow system
                        this@TabbarActivity.makeAutoTheme()
                    }

                    0 -> {
                        // light
                        this@TabbarActivity.makeLightTheme()

                    }

                    1 -> {
                        // dark
                        this@TabbarActivity.makeDarkTheme()
                    }
                }

            }
        })

        registerReceiver(
            this.receivers.last(),
            IntentFilter(Constants.NOTIFICATION_THEME_CHANGED),
            Context.RECEIVER_NOT_EXPORTED
        )

        // On an authentication failure, LoginActivity is started as a modal after 200 ms with the
        // re-authentication request code; onActivityResult finishes this activity if the user
        // backs out of it. Nothing happens when the context is null.
        this.receivers.add(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                context?.let {
                    val intent = Intent(applicationContext, LoginActivity::class.java)

                    Handler(Looper.getMainLooper()).postDelayed({
                        this@TabbarActivity.startModalActivityForResult(intent, getREAUTHENTICATE_REQUEST_CODE())
                    }, 200)
                }
            }
        })

        registerReceiver(
            this.receivers.last(),
            IntentFilter(Constants.CLOUD_AUTHENTICATION_FAILED),
            Context.RECEIVER_NOT_EXPORTED
        )


        var filter = IntentFilter()
        filter.addAction(Intent.ACTION_DATE_CHANGED)

        // Must come before any findViewById below, which would otherwise return null.
        setContentView(R.layout.tabbar)

        navigation = findViewById(R.id.navigation)

        // Keep the navigation above the system navigation bar.
        var bottomNavigationViewParams =
            navigation.layoutParams as FrameLayout.LayoutParams
        // Lifts the navigation bar by the system navigation bar height so it is not covered.
        bottomNavigationViewParams.bottomMargin =
            ViewUtil.get(this).getNaviBarHeight(this)
        navigation.layoutParams = bottomNavigationViewParams

        // The view does not save its selected item; the starting tab comes from
        // application.navigationStart instead.
        navigation.saveEnabled = false

        // Must be set before selectedItemId is assigned below, because that assignment goes
        // through this listener and is what loads the first fragment.
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener)

        Log.d("create drawer")
        this.drawer = this.findViewById(R.id.drawer_layout)
        // The scrim behind an open drawer is black at the DIM_ALPHA_DEFAULT alpha.
        this.drawer.setScrimColor(
            this.viewUtil().adjustAlpha(
                Color.BLACK,
                Constants.DIM_ALPHA_DEFAULT
            )
        )
        // Every callback casts the fragment at calendar_slide_fragment to CalendarSlideFragment,
        // so the layout must host one there or the cast throws.
        this.drawer.addDrawerListener(object : DrawerLayout.DrawerListener {
            // Called repeatedly while the drawer is dragged, so preloadView runs many times per
            // drag.
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                val fragment = this@TabbarActivity.supportFragmentManager.findFragmentById(R.id.calendar_slide_fragment)
                (fragment as CalendarSlideFragment).preloadView(this@TabbarActivity.applicationContext)
            }

            override fun onDrawerOpened(drawerView: View) {
                val fragment = this@TabbarActivity.supportFragmentManager.findFragmentById(R.id.calendar_slide_fragment)
                (fragment as CalendarSlideFragment).drawerOpened()
            }

            // Pairs with the preload on slide: the slide fragment's view is released once the
            // drawer is fully closed.
            override fun onDrawerClosed(drawerView: View) {

                val fragment = this@TabbarActivity.supportFragmentManager.findFragmentById(R.id.calendar_slide_fragment)
                (fragment as CalendarSlideFragment).unloadView()
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        // The calendar tab icon shows today's day of month cut out of tab_calendar_bold; on the
        // 7th, todayValue is "7". It is drawn once per onCreate, so it only changes when the
        // activity is recreated.
        var todayItem: MenuItem =  this.navigation.getMenu().findItem(R.id.navigation_calendar)
        var todayValue = "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH)

        todayItem.icon = BitmapDrawable(resources, drawTextToBitmap(R.drawable.tab_calendar_bold, todayValue))


        // remember last selected tab if restored
        val application = this.zentalinApplication()

        // navigationStart lives on the Application, so it survives recreate (for example a theme
        // restart) and the same tab is selected again.
        if (application?.navigationStart != null) {
            this.navigation.selectedItemId = application!!.navigationStart!!
        } else {
            // select calendar item
            this.navigation.selectedItemId = R.id.navigation_calendar
        }

        // dp is pixels divided by density: 2400 px at density 3.0 gives 800 dp. The values are
        // only logged.
        val dm = this.getResources().displayMetrics
        val dpHeight = dm.heightPixels / dm.density
        val dpWidth = dm.widthPixels / dm.density

        Log.d("dp width: " + dpWidth + " dp height: " + dpHeight)

        // The extra is removed right away because recreate keeps the same intent, which would
        // otherwise reopen the card after every restart. The card is shown after 400 ms, only if
        // the event is found and no card is already on the stack.
        val eventUUID = this.intent.getStringExtra("eventUUID")
        if (eventUUID != null) {
            this.intent.removeExtra("eventUUID")
            val db = RealmDatabase(this@TabbarActivity)
            db.findEventByUuid(eventUUID)?.let { event ->
                if (this.cardStack.isEmpty()) {
                    // show the event card after a short delay
                    Handler(Looper.getMainLooper()).postDelayed({
                        EventCardFragment(event).also {
                            this@TabbarActivity.showCard(it)
                        }
                    }, 400)

                }
            }
        }

        // The intro is launched only the first time and only when the database has no data; with
        // isEmulator true it is skipped, yet didShowIntro is still set, so it never appears later.
        val isEmulator = Build.HARDWARE.equals("ranchu")
        if (!preferences().didShowIntro && !RealmDatabase(this).hasData()) {
            preferences().didShowIntro = true
            if (!isEmulator) {
                val intent = Intent(this, IntroActivity::class.java).apply {
                    putExtra("modalActivity", true)
                }
                // The result comes back to onActivityResult with INTRO_REQUEST_CODE, where the
                // calendar's help text is shown.
                this.startActivityForResult(intent, INTRO_REQUEST_CODE)

                // disable the activity transition animation
                this.overridePendingTransition(0, 0)
            }
        }

        // mark intro as shown
        preferences().didShowIntro = true

        // mark theme change recreate as handled by activity
        preferences().themeChangeRecreate = false


        // ask for a review once two months have passed since installation
        if (!preferences().twoMonthReviewRequested) {
            // An installDate of 0 skips the review. twoMonthReviewRequested is set before the
            // review flow starts, so the request is made only once whatever its outcome, and the
            // flow is launched only when the task succeeds with a non-null ReviewInfo.
            preferences().installDate.takeIf { it != 0L }?.let { installDate ->
                val installCalendarDay = CalendarDay(installDate)
                val reviewDate = installCalendarDay.calendarDayByAddingMonth(2).toDate()

                if (reviewDate.before(Date())) {
                    preferences().twoMonthReviewRequested = true
                    val manager = ReviewManagerFactory.create(this)
                    val request = manager.requestReviewFlow()
                    request.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // We got the ReviewInfo object
                            val reviewInfo = task.result
                            if (reviewInfo != null) {
                                manager.launchReviewFlow(this, reviewInfo)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Exposes the private request code to the re-authentication receiver.
     */
    public fun getREAUTHENTICATE_REQUEST_CODE(): Int {
        return REAUTHENTICATE_REQUEST_CODE
    }
    /**
     * Clearing the APPEARANCE_LIGHT_STATUS_BARS bit (value 0, that bit as mask) gives light status
     * bar icons; the whole method does nothing below API 30.
     */
    fun makeStatusTextWhite() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.window.insetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            this.makeNavigationBarColorDefault()
        }
    }
    /**
     * Dark status icons are used unless the dark mode preference is selected, in which case the
     * light-bar bit is cleared; below API 30 nothing changes.
     */
    fun makeStatusTextDefault() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!this.isDarkModePreferenceSelected()) {
                this.window.insetsController?.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            } else {
                this.window.insetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            }

            this.makeNavigationBarColorDefault()
        }

    }
    /**
     * Same rule as the status bar, applied to the navigation bar's light-appearance bit. Both
     * callers shown here call it only inside their API 30 check.
     */
    fun makeNavigationBarColorDefault() {
        if (!this.isDarkModePreferenceSelected()) {
            this.window.insetsController?.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        } else {
            this.window.insetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        }
    }

    /**
     * preloadView runs first and the open is posted 10 ms later, so it runs in a later message
     * than the preload.
     */
    fun openDrawer() {
        val fragment = supportFragmentManager.findFragmentById(R.id.calendar_slide_fragment)
        (fragment as CalendarSlideFragment).preloadView(this)
        Handler(Looper.getMainLooper()).postDelayed({
            this.drawer.openDrawer(this.findViewById(R.id.calendar_slide_fragment))
        }, 10)
    }

    /**
     * closeDrawers closes every open drawer, not only the slide fragment's.
     */
    fun closeDrawer() {
        this.drawer.closeDrawers()
    }

    /**
     * Used while a card or the edit panel is shown; enableDrawer undoes it when the last card is
     * hidden or editing ends.
     */
    fun disableDrawer() {
        this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun enableDrawer() {
        this.drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    /**
     * Back first closes an open drawer; only with the drawer closed does it reach the default
     * handling.
     */
    override fun onBackPressed() {
        // close sidebar first
        if (this.findViewById<View>(R.id.calendar_slide_fragment)?.let { this.drawer.isDrawerOpen(it) } == true) {
            this.closeDrawer()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Looks the fragment up by tag; if the manager has none, the cached field is used or a new
     * fragment is created and added under that tag. The old visible fragment is hidden and the new
     * one shown in the same transaction. First calendar load: visible is null, CalendarFragment is
     * added and shown; a tap on reports then adds ReportsFragment, hides the calendar and shows
     * reports. Tapping the visible tab changes nothing.
     */
    private fun loadFragByTag(tag: String) {
        var transaction = supportFragmentManager.beginTransaction()
        var fragment = this.supportFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            when(tag) {
                FRAG_CALENDAR -> {
                    if (this.calendarFragment == null) {
                        val newFragment = CalendarFragment()
                        this.calendarFragment = newFragment
                        transaction = transaction.add(R.id.mainContainer, newFragment, FRAG_CALENDAR)
                    }
                    fragment = this.calendarFragment
                }
                FRAG_REPORTS -> {
                    if (this.reportsFragment == null) {
                        val newFragment = ReportsFragment()
                        this.reportsFragment = newFragment
                        transaction = transaction.add(R.id.mainContainer, newFragment, FRAG_REPORTS)
                    }
                    fragment = this.reportsFragment
                }
                FRAG_TEMPLATES -> {
                    if (this.templatesFragment == null) {
                        val newFragment = TemplatesRootFragment()
                        this.templatesFragment = newFragment
                        transaction = transaction.add(R.id.mainContainer, newFragment, FRAG_TEMPLATES)
                    }
                    fragment = this.templatesFragment
                }
                FRAG_MORE -> {
                    if (this.settingsFragment == null) {
                        val newFragment = SettingsFragment()
                        this.settingsFragment = newFragment
                        transaction = transaction.add(R.id.mainContainer, newFragment, FRAG_MORE)
                    }
                    fragment = this.settingsFragment
                }
            }
        }

        // hide the currently visible frag and show the requested one
        val visibleFragment = this.visibleFragment
        if (visibleFragment != fragment) {
            if (visibleFragment != null) {
                transaction = transaction.hide(visibleFragment)
            }
            // An unknown tag leaves fragment null and the !! throws here.
            transaction = transaction.show(fragment!!)
        }

        // set current frag
        this.visibleFragment = fragment

        // commitNow applies the transaction at once, so the next findFragmentByTag already sees
        // fragments added here.
        transaction.commitNow()
    }

    /**
     * Forwards to the edit list's adapter; does nothing when no adapter is set.
     */
    fun updatePasteItem(pasteItem: PasteItem) {
        this.editViewAdapter?.updatePasteItem(pasteItem)
    }

    /**
     * With the drawer open, it is closed first and the card is shown 300 ms later, after the close
     * animation has had time to run. The drawer is locked right away in both cases.
     */
    override fun showCard(fragment: InteractionFragment) {

        val slideView = this.findViewById<View>(R.id.calendar_slide_fragment)
        if (slideView != null && this.drawer.isDrawerOpen(slideView)) {

            this.closeDrawer()

            Handler(Looper.getMainLooper()).postDelayed({
                super@TabbarActivity.showCard(fragment)
            }, 300)

        } else {
            super.showCard(fragment)
        }

        this.disableDrawer()
    }

    /**
     * The drawer is unlocked only once the card stack is empty after super has removed the card.
     */
    override fun hideCard(cardTag: String, callback: (() -> Unit)?) {
        super.hideCard(cardTag, callback)

        // if cardstack is now empty, user is on first card fragment
        if (this.cardStack.isEmpty()) {
            this.enableDrawer()

        }
    }

    /**
     * Inflates edit_view into the edit frame, lifts the panel by the navigation bar height minus
     * 10 dp and the close button a further 77 dp, then hands the views to a layout listener.
     * hideDistance is how far the frame is pushed down out of view: parent height 2000 px with
     * button top 1700 px gives 300 px. The same distance is used for the close handler.
     */
    fun showEditView(button: View, buttonsBackground: View, activeFragment: BaseMultiEditFragment) {

        if (this.editAnimationRunning) {
            return
        }

        // disable drawer while editing
        this.disableDrawer()

        this.editAnimationRunning = true

        // Save the fragment being edited and create the edit view
        this.editingFragment = activeFragment

        this.editingHideButtons = buttonsBackground
        val editFrame = this.findViewById<View>(R.id.tabbar_edit_frame) as FrameLayout
        this.editView = View.inflate(this, R.layout.edit_view, editFrame)
        val editCloseButton = this.findViewById<ImageButton>(R.id.tabbar_edit_close_button)

        // Keep the edit view above the system navigation bar
        val bottomMargin = this.viewUtil().getNaviBarHeight(this) - this.viewUtil().dpToPx(10f)
        this.editView!!.updateMarginBottom(bottomMargin)
        editCloseButton!!.updateMarginBottom(bottomMargin + this.viewUtil().dpToPx(77f))


        val parent = editFrame.parent as View
        val hideDistance = (parent.height - button.top).toFloat()

        ViewUtil.setImageButtonPressed(editCloseButton, R.attr.editCloseButton, R.attr.editCloseButtonPressed, this)

        editCloseButton.setOnClickListener {
            this@TabbarActivity.hideEditViewAnimated(editFrame, editCloseButton, button, hideDistance)
        }

        this.editRecyclerView = editView!!.findViewById(R.id.tabbar_edit_list)
        this.editRecyclerView!!.clipCorners(this.resources.getDimension(R.dimen.corner_radius_card_large))

        // dont update the list if adapater is set
        if (this.editRecyclerView!!.adapter != null) {
            return
        }

        // The listener gets the same views and hideDistance that showEditViewAnimated and the
        // close handler take, and runs after the new list has been laid out.
        if (editRecyclerView!!.viewTreeObserver.isAlive) {
            editRecyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(
                ShowEditViewLayoutListener(editRecyclerView!!, this, activeFragment, editFrame, editCloseButton, button, hideDistance)
            )
        }

        editFrame.visibility = View.VISIBLE


        // A zero-duration animator places the frame hideDistance below its rest position at once,
        // so it starts out of view before any enter animation.
        val editFrameAnimator = ObjectAnimator.ofFloat(editFrame, "translationY", hideDistance)
        editFrameAnimator.duration = 0L
        editFrameAnimator.start()

    }

    /**
     * Adds a layout listener to the edit list after a configuration change, so it can react once
     * the list has its new size.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (this.editRecyclerView != null && this.editRecyclerView!!.viewTreeObserver.isAlive) {
            this.editRecyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(ConfigurationLayoutListener(this.editRecyclerView!!, this))
        }
    }

    /**
     * margin is where the item's left edge must sit so its centre lands mid-list: list width 1080,
     * item width 200, offset 0 gives 540 - 100 = 440; offset 40 gives 420. Does nothing if the
     * item at that position has no view holder yet. The layout manager must be a
     * LinearLayoutManager.
     */
    fun scrollEditViewToItem(position: Int, offset: Int) {
         this.editRecyclerView?.let { editRecyclerView ->
            val viewHolder = editRecyclerView.findViewHolderForAdapterPosition(position)
             viewHolder?.let {
                 // center the item horizontally
                 val margin = editRecyclerView.width / 2 - (viewHolder.itemView.width + offset) / 2
                 (editRecyclerView.layoutManager!! as LinearLayoutManager).scrollToPositionWithOffset(position, margin)
             }
        }
    }

    /**
     * The frame (the list's grandparent) slides down by its own height plus the navigation bar
     * height in 200 ms; at the end the adapter's multi-edit mode is flipped, all items rebound,
     * the list scrolled to the first item in multi mode or the last otherwise, and the frame
     * slides back to 0 in 200 ms. Height 600 px with a 48 px bar slides 648 px.
     */
    fun editViewModeSwitch() {
        this.hideEditInfo(true)

        val editFrame = editRecyclerView!!.parent.parent as View
        val animator = ObjectAnimator.ofFloat(editFrame, "translationY", (editRecyclerView!!.parent.parent as View).height.toFloat() + this.viewUtil().getNaviBarHeight(this))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                this@TabbarActivity.editViewAdapter!!.mulitEditMode = !this@TabbarActivity.editViewAdapter!!.mulitEditMode
                this@TabbarActivity.editViewAdapter!!.notifyDataSetChanged()

                if (this@TabbarActivity.editViewAdapter!!.mulitEditMode) {
                    this@TabbarActivity.editRecyclerView!!.scrollToPosition(0)
                } else {
                    this@TabbarActivity.editRecyclerView!!.scrollToPosition(this@TabbarActivity.editViewAdapter!!.itemCount - 1)
                }


                val editFrame = this@TabbarActivity.editRecyclerView!!.parent.parent as View
                val animator = ObjectAnimator.ofFloat(editFrame, "translationY", 0f)
                animator.duration = 200
                animator.interpolator = DecelerateInterpolator()
                animator.start()
            }
        })
        animator.duration = 200
        animator.interpolator = AccelerateInterpolator()
        animator.start()
    }


    /**
     * If the info strip is hidden it slides straight in; otherwise it first drops 24 dp over 150
     * ms and is refilled and raised when that ends. Does nothing while editView is null or has no
     * info frame.
     */
    fun showEditInfo(infoText: String, image: Drawable) {


        this.editView?.findViewById<View>(R.id.tabbar_edit_info_frame)?.let { infoFrame ->
            // show directly if hidden, otherwise slide down first
            if (infoFrame.visibility == View.GONE) {
                this.showEditInfo(infoText, image, infoFrame)
            } else {
                // slide down
                val animator = ObjectAnimator.ofFloat(infoFrame, "translationY", this.viewUtil().dpToPx(24).toFloat())
                animator.duration = 150
                animator.interpolator = AccelerateInterpolator()
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // slide up with info set to active item
                        this@TabbarActivity.showEditInfo(infoText, image, infoFrame)
                    }
                })
                animator.start()
            }
        }
    }

    /**
     * When animated, the strip drops 24 dp over 250 ms and becomes GONE when the animation ends;
     * it stays translated by 24 dp, which the show animation starts from anyway.
     */
    fun hideEditInfo(animated: Boolean) {

        this.editView?.findViewById<View>(R.id.tabbar_edit_info_frame)?.let { infoFrame ->

            // do nothing if view is already hidden
            if (infoFrame.visibility == View.GONE) {
                return
            }

            if (animated) {
                // slide down
                val animator = ObjectAnimator.ofFloat(infoFrame, "translationY", this.viewUtil().dpToPx(24).toFloat())
                animator.duration = 250
                animator.interpolator = AccelerateInterpolator()
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        infoFrame.visibility = View.GONE
                    }
                })
                animator.start()
            } else {
                infoFrame.visibility = View.GONE
            }

        }
    }

    /**
     * Fills the strip's text and image, makes it visible and slides it from 24 dp to 0 over 300
     * ms; the overshoot tension of 1.7 makes it pass 0 before settling.
     */
    fun showEditInfo(infoText: String, image: Drawable, frame: View) {

        frame.findViewById<TextView>(R.id.tabbar_edit_info_text).text = infoText
        frame.findViewById<ImageView>(R.id.tabbar_edit_info_image).setImageDrawable(image)

        frame.visibility = View.VISIBLE
        // slide up
        val animator = ObjectAnimator.ofFloat(frame, "translationY", this.viewUtil().dpToPx(24).toFloat(), 0f)
        animator.duration = 300
        animator.interpolator = OvershootInterpolator(1.7f)
        animator.start()
    }

    // set theme dark until onCreate recreates activity
    fun makeDarkTheme() {
        this.useDarkTheme = true
        this.restart()
    }

    // set theme  light until onCreate recreates activity
    fun makeLightTheme() {
        this.useDarkTheme = false
        this.restart()
    }

    // set theme by system theme until onCreate recreates activity
    fun makeAutoTheme() {
        this.useDarkTheme = this.isSystemDarkModeOn()
        this.restart()
    }

    /**
     * The selected tab is saved only if a fragment was ever shown. Every registered receiver is
     * removed here; after the early exit in onCreate the list is empty.
     */
    override fun onDestroy() {

        // remember navigation state
        if (this.visibleFragment != null) {

            this.zentalinApplication()?.let {
                it.navigationStart = this.navigation.selectedItemId
            }
        }

        this.receivers.forEach {
            this.unregisterReceiver(it)
        }

        super.onDestroy()
    }

    /**
     * Returns null when the application object is not this app's Application class.
     */
    public fun zentalinApplication(): Application? {
        return if (this.application != null && this.application is Application) this.application as Application else null
    }
    /**
     * themeChangeRecreate is set to true just before recreate and reset to false near the end of
     * the next onCreate, so it is true only across that restart.
     */
    fun restart() {
        this.preferences().themeChangeRecreate = true
        this.recreate()
    }

    /**
     * Decodes the icon, copies it to a mutable bitmap (ARGB_8888 when the config is null) and
     * draws the text with PorterDuff CLEAR, which erases the pixels under the glyphs so the number
     * shows as transparent. Any exception, such as a failed decode, returns null.
     */
    public fun drawTextToBitmap(resourceId: Int, mText: String): Bitmap? {
        try {
            val bitmap = BitmapFactory.decodeResource(resources, resourceId)
            // set default bitmap config if none
            val config = bitmap.config ?: Bitmap.Config.ARGB_8888

            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            val bitmapConfig = bitmap.copy(config, true)
            val font1 = ResourcesCompat.getFont(this, R.font.roboto_black)
            val canvas = Canvas(bitmapConfig)
            // new antialised Paint
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.color = ViewUtil.getStyledColor(R.attr.textColorSecondary, this)
            // text size in pixels
            paint.textSize = ViewUtil.get(this).spToPx(11f)
            paint.typeface = font1
            // cut the text out of the icon, centered horizontally
            val bounds = Rect()
            paint.getTextBounds(mText, 0, mText.length, bounds)

            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.CLEAR))
            // Text starting with "1" is shifted 1 dp left instead of 0.5 dp.
            val offset = if (mText.startsWith("1")) 1.0 else 0.5

            // x centres the text bounds then subtracts the offset: a 72 px wide bitmap with 20 px
            // wide text gives 26 px minus the offset in pixels. The baseline y is fixed at 17.5
            // dp.
            var x = (bitmapConfig.width - bounds.width()) / 2 - ViewUtil.get(this).dpToPx(offset.toFloat())
            var y = ViewUtil.get(this).dpToPx(17.5f)
            canvas.drawText(mText, x.toFloat(), y.toFloat(), paint)
            return bitmapConfig
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Resets selectedMultiItemIndex to -1 and rebinds every item; does nothing without an adapter.
     */
    fun restMultiSelection() {
        this.editViewAdapter?.selectedMultiItemIndex = -1
        this.editViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Mirrors showEditViewAnimated: the drawer is unlocked, the frame and close button slide down
     * by hideDistance in 350 ms, the hidden buttons fade back to alpha 1, and the edit button
     * returns to 0 in 420 ms with the fragment's exit animators sized to that time; all play
     * together. editingFragment must be set, as showEditView does, or the !! throws. Afterwards
     * the fragment's selected template is cleared, editingFragment is reset and the navigation
     * items are enabled again.
     */
    private fun hideEditViewAnimated(editFrame: View, editCloseButton: View, editButton: View, hideDistance: Float) {

        if (this.editAnimationRunning) {
            return
        }

        this.editAnimationRunning = true

        // enable drawer again after editing
        this.enableDrawer()

        // Hide button
        val buttonTranslationYAnimator = ObjectAnimator.ofFloat(editButton, "translationY", 0f)
        // The button animator gets HideEditViewButtonListener, constructed with the close button,
        // the frame and this activity.
        buttonTranslationYAnimator.addListener(HideEditViewButtonListener(editCloseButton, editFrame, this))
        // 350 * 1.2 = 420 ms.
        buttonTranslationYAnimator.duration = (350 * 1.2).toLong()
        buttonTranslationYAnimator.interpolator = OvershootInterpolator(0.7f)

        // show buttons behind edit view
        val editHideButtonsAlphaAnimator = ObjectAnimator.ofFloat(this.editingHideButtons, "alpha", 1f)
        editHideButtonsAlphaAnimator.duration = 350
        editHideButtonsAlphaAnimator.interpolator = AccelerateInterpolator()

        // Hide edit view
        val editFrameTranslationYAnimator = ObjectAnimator.ofFloat(editFrame, "translationY", hideDistance)
        editFrameTranslationYAnimator.duration = 350
        editFrameTranslationYAnimator.interpolator = AccelerateInterpolator()

        val editCloseButtonTranslationYAnimator = ObjectAnimator.ofFloat(editCloseButton, "translationY", hideDistance)
        editCloseButtonTranslationYAnimator.duration = 350
        editCloseButtonTranslationYAnimator.interpolator = AccelerateInterpolator()

        val animatorList = ArrayList<Animator>()
        animatorList.add(editFrameTranslationYAnimator)
        animatorList.addAll(this.editingFragment!!.exitEditMode(buttonTranslationYAnimator.duration))
        animatorList.add(editHideButtonsAlphaAnimator)
        animatorList.add(buttonTranslationYAnimator)
        animatorList.add(editCloseButtonTranslationYAnimator)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorList)
        animatorSet.start()

        editingFragment?.editViewSelectedTemplate(null, null, null)

        this.editingFragment = null

        print("close")

        // enable menu items after editing
        val menu = this.navigation.menu
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            menuItem.isEnabled = true

        }
    }

    /**
     * The edit button drops by hideDistance minus the navigation bar height over 420 ms, the frame
     * rises from hideDistance to 0 with a light overshoot, and the buttons behind fade to 0. The
     * close button rises 75 dp after a 175 ms delay, so the fragment's enter animators get 350 +
     * 175 = 525 ms. Navigation items stay disabled until the panel is closed.
     */
    fun showEditViewAnimated(editFrame: View, editCloseButton: View, editButton: View, hideDistance: Float) {
        editFrame.visibility = View.VISIBLE

        val buttonTranslationYAnimator = ObjectAnimator.ofFloat(editButton, "translationY", hideDistance - this.viewUtil().getNaviBarHeight(this))
        buttonTranslationYAnimator.duration = (350 * 1.2).toLong()
        buttonTranslationYAnimator.interpolator = AccelerateInterpolator()
        buttonTranslationYAnimator.start()

        val editFrameTranslationYAnimator = ObjectAnimator.ofFloat(editFrame, "translationY", hideDistance, 0f)
        editFrameTranslationYAnimator.duration = 350
        editFrameTranslationYAnimator.interpolator = OvershootInterpolator(0.7f)

        // hide buttons behind edit view
        val editHideButtonsAlphaAnimator = ObjectAnimator.ofFloat(this.editingHideButtons, "alpha", 0f)
        editHideButtonsAlphaAnimator.duration = 350

        val editCloseButtonTranslationYAnimator = ObjectAnimator.ofFloat(editCloseButton, "translationY", this.viewUtil().dpToPx(75f).toFloat(), 0f)
        editCloseButtonTranslationYAnimator.startDelay = (350 * 0.5).toLong()
        editCloseButtonTranslationYAnimator.duration = 350
        editCloseButtonTranslationYAnimator.interpolator = OvershootInterpolator(0.7f)
        editCloseButtonTranslationYAnimator.addListener(object : AnimatorListenerAdapter() {
            // The close button becomes visible only when its delayed animation actually starts, so
            // it does not show during the 175 ms delay.
            override fun onAnimationStart(animation: Animator) {
                editCloseButton.visibility = View.VISIBLE
            }

            // This is the longest animation in the set (525 ms), so clearing the guard here lets
            // the close button act only after the panel has fully arrived.
            override fun onAnimationEnd(animation: Animator) {
                this@TabbarActivity.editAnimationRunning = false
            }
        })

        val animatorList = ArrayList<Animator>()
        animatorList.add(buttonTranslationYAnimator)
        animatorList.add(editFrameTranslationYAnimator)
        animatorList.addAll(this.editingFragment!!.enterEditMode(editCloseButtonTranslationYAnimator.duration + editCloseButtonTranslationYAnimator.startDelay))
        animatorList.add(editHideButtonsAlphaAnimator)
        animatorList.add(editCloseButtonTranslationYAnimator)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorList)
        animatorSet.start()

        // disable menu items during edit
        val menu = this.navigation.menu
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            menuItem.isEnabled = false
        }
    }

    /**
     * Backing out of the re-authentication screen finishes this activity. After the intro, the
     * calendar's help text is shown, but only if the calendar is the visible fragment.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // re-authentication was not successful, finish activity
        if (requestCode == this.REAUTHENTICATE_REQUEST_CODE && resultCode == LoginActivity.RESULT_BACK_PRESSED) {
            this.finish()
            return
        }

        if (requestCode == this.INTRO_REQUEST_CODE) {
            (this.visibleFragment as? CalendarFragment)?.showHelpText()
        }
    }

    /**
     * Called in onCreate right after the application check; assigns notificationCenter from the
     * module.
     */
    fun inject(appModule: AppModule) {
        this.notificationCenter = appModule.notificationCenter
    }

    /**
     * Lateinit: reading it before inject runs throws.
     */
    lateinit var notificationCenter: NotificationCenter
}
