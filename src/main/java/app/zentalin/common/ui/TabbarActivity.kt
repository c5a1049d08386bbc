/*
 * Hosts the app's main screen: a Compose floating tab bar, a drawer, the five tab fragments
 * stacked in mainContainer, and the calendar's slide-up edit bar. onCreate takes its dependencies
 * from appModuleInstance through inject and registers broadcast receivers, which it keeps in
 * receivers until onDestroy unregisters them; only then does it build the views. Tab choices
 * travel from the Compose bar into tabBarViewModel, whose selectedTab flow is collected by a
 * TabChangeCollector, and loadFragByTag shows one cached fragment while hiding the previous one.
 * The edit bar is opened by showEditView, animated in by showEditViewAnimated and closed by
 * hideEditViewAnimated, with editAnimationRunning keeping an open and a close from overlapping.
 * Theme broadcasts recreate the activity, and the selected tab survives through the application's
 * navigationStart.
 */
package app.zentalin.common.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsetsController
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.cloud.ui.reauth.ReauthenticateActivity
import app.zentalin.common.ads.domain.AdService
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.domain.model.PasteItem
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.popups.PopupOrigin
import app.zentalin.common.popups.PopupService
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.theme.getDimPerLayer
import app.zentalin.common.ui.theme.handleBackPresses
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.clipPill
import app.zentalin.common.utils.setNightMode
import app.zentalin.common.utils.updateMarginBottom
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.ui.BaseMultiEditFragment
import app.zentalin.event.ui.CalendarFragment
import app.zentalin.event.ui.EditViewAdapter
import app.zentalin.event.ui.detail.EventDetailFragment
import app.zentalin.main.Application
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.reports.ui.ReportsFragment
import app.zentalin.settings.SettingsFragment
import app.zentalin.sharing.domain.SharedCalendarRepository
import app.zentalin.sharing.ui.SharingRootFragment
import app.zentalin.templates.domain.TemplateRepository
import app.zentalin.templates.ui.TemplatesRootFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * As the DrawerContext, this activity supplies openDrawer, closeDrawer, month, isDrawerSwipable
 * and isDrawerEnabled, all backed by the drawer and currentMonth below.
 */
class TabbarActivity : BaseActivity(), DrawerContext {

    /**
     * Request code passed to startModalActivityForResult when the cloud-authentication-failed
     * receiver opens ReauthenticateActivity.
     */
    val REAUTHENTICATE_REQUEST_CODE = 323

    /**
     * Assigned in inject, like the other lateinit dependencies here; reading any of them before
     * onCreate calls inject throws UninitializedPropertyAccessException.
     */
    lateinit var notificationCenter: NotificationCenter

    /**
     * Looked up in onCreate only after setContentView. openDrawer, closeDrawer, isDrawerEnabled
     * and the back handler all go through it.
     */
    lateinit var drawer: DrawerLayout
    /**
     * The calendar's edit handler while the edit bar is open. showEditView sets it, both animation
     * methods dereference it with !!, and hideEditViewAnimated clears it once it has asked for the
     * exit animators.
     */
    private var editingFragment: BaseMultiEditFragment? = null

    lateinit var navigationComposeView: ComposeView

    /**
     * Each tag is used twice: as the fragment manager tag and as the key loadFragByTag switches
     * on. Every tag maps to one cached fragment field below; FRAG_MORE maps to the
     * SettingsFragment.
     */
    val FRAG_CALENDAR: String = "calendar_frag"
    val FRAG_REPORTS: String = "reports_frag"
    val FRAG_SHARING: String = "sharing_frag"
    val FRAG_TEMPLATES: String = "templates_frag"
    val FRAG_MORE: String = "more_frag"

    private lateinit var zentalinEventRepository: ZentalinEventRepository

    private lateinit var templateRepository: TemplateRepository

    /**
     * Written only by loadFragByTag. showEditView refuses to open unless this is the
     * CalendarFragment, and onDestroy saves the selected tab only when it is non-null.
     */
    var visibleFragment: Fragment? = null
        private set

    /**
     * Backing store for the month property. This class only stores and returns it.
     */
    private var currentMonth: CalendarMonth? = null
    /**
     * The edit-bar views and adapter. They stay null until showEditView runs, so every method that
     * uses them either returns early or checks for null first.
     */
    private var editView: View? = null
    private var editRecyclerView: RecyclerView? = null
    private var editViewAdapter: EditViewAdapter? = null
    private var editingHideButtons: View? = null
    /**
     * Guard against overlapping edit-bar animations. showEditView and hideEditViewAnimated set it
     * and return at once while it is true, so taps during an animation are dropped. The close
     * button's enter animation clears it when it ends.
     */
    private var editAnimationRunning = false

    /**
     * The fragment fields cache their instances, so loadFragByTag creates and adds each tab
     * fragment at most once per activity instance.
     */
    var calendarFragment: CalendarFragment? = null
        private set
    private var reportsFragment: ReportsFragment? = null
    private var settingsFragment: SettingsFragment? = null
    private var sharingFragment: SharingRootFragment? = null
    private var templatesFragment: TemplatesRootFragment? = null

    lateinit var sharedCalendarRepository: SharedCalendarRepository
    lateinit var popupService: PopupService
    private lateinit var prefs: Preferences
    private lateinit var adService: AdService
    override var isDrawerSwipable = true

    /**
     * Reflects drawer.isEnabled, which only disableDrawer and enableDrawer change. In practice it
     * is false while the edit bar is open.
     */
    override val isDrawerEnabled: Boolean
        get() = drawer.isEnabled

    /**
     * Built by a factory from appModuleInstance. Its uiState feeds the Compose tab bar, and its
     * selectedTab flow drives fragment switching. setEnabled(false) and setEnabled(true) bracket
     * edit mode.
     */
    val tabBarViewModel: TabBarViewModel by viewModels {
        viewModelFactory {
            initializer {
                TabBarViewModel.Factory.create(appModuleInstance)
            }
        }
    }

    // remember broadcast receiver, in order to unregister them before the activity gets destroyed
    private val receivers = ArrayList<BroadcastReceiver>()

    // Variable to track which theme to use, defaults to dark
    private var useDarkTheme = true

    /**
     * The order of steps matters: inject must run before prefs and the repositories are read, and
     * setContentView must run before the navigation and drawer lookups. Tab observation also
     * starts before the first SelectTab event is sent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()
        // Passing null instead of savedInstanceState means no saved instance state reaches the
        // base classes. Tab fragments are therefore created fresh by loadFragByTag, and the last
        // tab is restored from navigationStart instead.
        super.onCreate(null)
        inject(appModuleInstance)

        // darkTheme holds -1 for auto, 0 for light and 1 for dark, as themeChangedReceiver below
        // decodes it.
        setNightMode(Preferences.get(this).darkTheme)

        // The lambda returns false only after closing an open drawer and returns true in every
        // other case. handleBackPresses decides what each result means for the back press.
        onBackPressedDispatcher.handleBackPresses(this) {
            val menu = findViewById<View>(R.id.calendar_menu_fragment)
            if (menu != null && drawer.isDrawerOpen(menu)) {
                closeDrawer()
                return@handleBackPresses false
            }
            return@handleBackPresses true
        }

        // The launcher runs in lifecycleScope, so its coroutine is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            // acts on notification-center messages (deep links, invites, pro activation) only
            // while the activity is in the foreground
            NotificationsLauncher(this@TabbarActivity, Lifecycle.State.STARTED, this@TabbarActivity).run()
        }

        // Closes the drawer when the app-wide enter-background broadcast arrives, so the drawer is
        // shut when the user comes back.
        val closeDrawerReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                closeDrawer()
            }
        }
        // Each receiver is also added to receivers so that onDestroy can unregister it.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it.
        receivers.add(closeDrawerReceiver)
        registerReceiver(closeDrawerReceiver, IntentFilter(Constants.NOTIFICATION_ON_ENTER_BACKGROUND),
            Context.RECEIVER_NOT_EXPORTED)

        val activity = this
        // Asks for the notification permission at most once per installation. The flag is
        // persisted before the delayed request, so a second broadcast arriving within the 100 ms
        // window finds it set and queues no second request.
        val requestNotificationPermissionReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val prefs = Preferences.get(context)
                if (!prefs.didAskForNotificationPermission) {
                    prefs.didAskForNotificationPermission = true

                    Handler(Looper.getMainLooper()).postDelayed({
                        ActivityCompat.requestPermissions(
                            activity, arrayOf(android.Manifest.permission.POST_NOTIFICATIONS), 10003)
                    }, 100)
                }
            }
        }
        receivers.add(requestNotificationPermissionReceiver)
        registerReceiver(requestNotificationPermissionReceiver,
            IntentFilter(Constants.NOTIFICATION_REQUEST_NOTIFICATION_PERMISSION),
            Context.RECEIVER_NOT_EXPORTED)

        // Re-reads the stored setting and recreates the activity in the matching theme. A value
        // other than -1, 0 or 1 matches no branch, so nothing happens.
        val themeChangedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val themeSetting = Preferences.get(context).darkTheme
                when (themeSetting) {
                    -1 -> {
                        // auto
                        makeAutoTheme()
                    }

                    0 -> {
                        // light
                        makeLightTheme()
                    }

                    1 -> {
                        // dark
                        makeDarkTheme()
                    }
                }
            }
        }
        receivers.add(themeChangedReceiver)
        registerReceiver(themeChangedReceiver,
            IntentFilter(Constants.NOTIFICATION_THEME_CHANGED),
            Context.RECEIVER_NOT_EXPORTED)

        // Opens the reauthentication screen as a modal for result when a cloud request fails
        // authentication. The 200 ms post runs the launch after the broadcast dispatch has
        // returned, on the main looper.
        val cloudAuthenticationFailedReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                if (context != null) {
                    val reauthIntent = Intent(applicationContext, ReauthenticateActivity::class.java)
                    // launch asynchronously
                    val tabbarActivity = this@TabbarActivity
                    Handler(Looper.getMainLooper()).postDelayed({
                        tabbarActivity.startModalActivityForResult(reauthIntent, tabbarActivity.REAUTHENTICATE_REQUEST_CODE)
                    }, 200)
                }
            }
        }
        receivers.add(cloudAuthenticationFailedReceiver)
        registerReceiver(cloudAuthenticationFailedReceiver,
            IntentFilter(Constants.CLOUD_AUTHENTICATION_FAILED),
            Context.RECEIVER_NOT_EXPORTED)

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_DATE_CHANGED)

        // The layout must be set before any findViewById below, or navigation and drawer_layout
        // would not be found.
        setContentView(R.layout.tabbar)

        // Initialize ComposeView
        navigationComposeView = findViewById(R.id.navigation)

        // The listener returns the insets untouched, which replaces the view's default inset
        // handling, so the tab bar view applies no system-bar padding itself.
        ViewCompat.setOnApplyWindowInsetsListener(navigationComposeView) { _, windowInsets ->
            windowInsets
        }
        // Collection starts here, ahead of the first SelectTab event sent further down.
        observeTabChanges()

        // set the behavior of the navigation bar at the bottom of the screen
        navigationComposeView.setContent {
            // The tab bar recomposes whenever uiState changes and reports taps back through
            // handleUiEvent. collectAsStateWithLifecycle only collects while the lifecycle is at
            // least started.
            ZentalinScreen {
                // Observe UI state from the ViewModel
                val uiState by tabBarViewModel.uiState.collectAsStateWithLifecycle()

                FloatingTabBar(
                    uiState,
                    tabBarViewModel::handleUiEvent
                )
            }
        }

        // set up the drawer menu
        Log.d("create drawer")
        // Used from here on by the scrim, the back handler and the drawer methods.
        drawer = findViewById(R.id.drawer_layout)
        // change the scrim depending on the theme
        val scrim = viewUtil().adjustAlpha(Color.BLACK,
            getDimPerLayer())
        // The scrim's alpha comes from getDimPerLayer, so the drawer's dimming follows the current
        // theme.
        drawer.setScrimColor(scrim)

        // select the last shown tab or the calendar tab
        var tabWithoutAnimation: Tab?
        if ((zentalinApplication()?.navigationStart.also { tabWithoutAnimation = it }) != null) {
            // navigationStart is written by onDestroy, so after a recreate, such as restart after
            // a theme change, the previously selected tab comes back. On a fresh start it is null,
            // and the calendar tab is chosen.
            tabWithoutAnimation?.let { tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(it)) }
        } else {
            tabBarViewModel.handleUiEvent(TabBarUiEvent.SelectTab(Tab.Calendar))
        }

        // Used only for the log line. For example, 1080 px wide at density 2.625 logs about 411
        // dp.
        val displayMetrics: DisplayMetrics = resources.displayMetrics
        val dpHeight = displayMetrics.heightPixels / displayMetrics.density
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density

        Log.d("dp width: " + dpWidth + " dp height: " + dpHeight)

        // check if uuid and optional recurrence instance date intent has been sent
        // to open a detail view of an event
        val intent: Intent = this.getIntent()

        // get the uuid if present
        val uuid = intent.getStringExtra("uuid")
        // The labelled run lets the return@openEvent exits below leave only this block, so
        // onCreate still goes on to reset the theme flag, ask for ad consent and show popups.
        if (uuid != null) run openEvent@{
            // Defaults to 0 when the extra is absent, which the check below treats as "no
            // recurrence instance".
            val recurrenceInstanceDateInt = intent.getIntExtra("recurrenceInstanceDateInt", 0)

            // remove the extras so they do not trigger again
            intent.removeExtra("uuid")
            intent.removeExtra("recurrenceInstanceDateInt")

            // find event which has this uuid
            val eventItem: Event? = runBlocking {
                // runBlocking holds the main thread until the repository lookup returns, so
                // onCreate does not continue until the event is known.
                return@runBlocking zentalinEventRepository.findEventByUuid(uuid)
            }

            // if it's not in the list then return
            if (eventItem == null) {
                // Returning here skips only the detail view when the uuid names no known event.
                return@openEvent
            }
            // if there is a recurrence start date int given, then create the recurrence instance of this event
            var event = eventItem
            if (recurrenceInstanceDateInt > 0) {
                // If eventsFor yields no instance for that day, no detail view is shown. A value
                // of 0, the default when the extra is absent, skips this and shows the series
                // event itself.
                event =
                    RecurrenceUtil.get(applicationContext).eventsFor(CalendarDay(recurrenceInstanceDateInt),
                        eventItem).firstOrNull() ?: return@openEvent
            }

            // start the fragment if you found the event that should be shown
            if (event != null) {
                // Pops the top back-stack entry, if there is one, before the detail view is added.
                // The 400 ms post lets that pop and the initial tab transaction settle first.
                supportFragmentManager.popBackStack()

                // Passes the series' startDay and the instance's startDay and endDay. For a
                // non-recurring event, event and eventItem are the same object, so the two start
                // days match.
                Handler(Looper.getMainLooper()).postDelayed({
                    // show edit fragment
                    EventDetailFragment.showIn(supportFragmentManager,
                        event,
                        eventItem.startDay,
                        event.startDay,
                        event.endDay)
                }, 400)
            }
        }

        // Clears the flag that restart set before recreating. It therefore marks only the one
        // recreate it caused.
        prefs.setThemeChangeRecreate(false)

        // Asked on every creation, including recreates; what askForAdConsent does when consent
        // already exists is up to AdService.
        adService.askForAdConsent(this)

        // show the next popup, if any
        lifecycleScope.launch {
            // Asks for the popup due at app start and hands the result straight to showPopup,
            // inside lifecycleScope so both may suspend.
            val popupWrapper = popupService.determineNextPopup(PopupOrigin.AppOnCreate)
            popupService.showPopup(popupWrapper, this@TabbarActivity)
        }
    }

    /**
     * Each emission of selectedTab is passed to a TabChangeCollector holding this activity.
     * Collection lasts as long as lifecycleScope.
     */
    private fun observeTabChanges() {
        lifecycleScope.launch {
            tabBarViewModel.selectedTab.collect(TabChangeCollector(this@TabbarActivity))
        }
    }

    /**
     * Centres the edit bar on a given item. If the item's view is already laid out, it centres at
     * once. Otherwise it first scrolls the item to the left edge, then retries once after 50 ms,
     * when the item should be laid out.
     */
    fun scrollEditViewToItem(position: Int, padding: Int) {
        // Returns silently when the edit bar has never been shown or has no linear layout manager.
        val editRecyclerView: RecyclerView = (this.editRecyclerView ?: return)
        val layoutManager: LinearLayoutManager = (editRecyclerView.layoutManager as? LinearLayoutManager ?: return)
        // Try to find the view immediately
        val holder = editRecyclerView.findViewHolderForAdapterPosition(position)
        if (holder != null) {
            scrollToCenter(editRecyclerView, padding, layoutManager, position, holder.itemView)
            return
        }
        // If not found, scroll to position first
        layoutManager.scrollToPositionWithOffset(position, 0)
        // Then wait for layout and try again
        editRecyclerView.postDelayed({
            // Second and last try. If the holder is still missing after the delay, the item stays
            // at the left edge where the first scroll put it.
            val holder2 = editRecyclerView.findViewHolderForAdapterPosition(position)
            val view2 = holder2?.itemView
            if (view2 != null) {
                scrollToCenter(editRecyclerView,
                    padding,
                    layoutManager,
                    position,
                    view2)
            }
        }, 50) // Small delay to allow layout
    }

    /**
     * Switches tabs by showing and hiding rather than replacing, so each fragment keeps its views
     * and state between switches. tag must be one of the five FRAG_ constants; the whole change is
     * committed synchronously with commitNow.
     */
    internal fun loadFragByTag(tag: String) {
        val fm = this.supportFragmentManager
        var transaction = fm.beginTransaction()

        // A fragment the manager already holds under this tag is reused directly and skips the
        // creation branch below.
        var fragment = fm.findFragmentByTag(tag)

        // create and add the fragment if the fragment manager doesn't know it yet
        if (fragment == null) {
            if (tag == FRAG_CALENDAR) {
                // The cached field keeps a second add of the same fragment from happening within
                // this activity instance.
                if (calendarFragment == null) {
                    calendarFragment = CalendarFragment()
                    transaction = transaction.add(R.id.mainContainer, calendarFragment!!, FRAG_CALENDAR)
                }
                fragment = calendarFragment
            } else if (tag == FRAG_REPORTS) {
                if (reportsFragment == null) {
                    reportsFragment = ReportsFragment()
                    transaction = transaction.add(R.id.mainContainer, reportsFragment!!, FRAG_REPORTS)
                }
                fragment = reportsFragment
            } else if (tag == FRAG_SHARING) {
                if (sharingFragment == null) {
                    sharingFragment = SharingRootFragment()
                    transaction = transaction.add(R.id.mainContainer, sharingFragment!!, FRAG_SHARING)
                }
                fragment = sharingFragment
            } else if (tag == FRAG_TEMPLATES) {
                if (templatesFragment == null) {
                    templatesFragment = TemplatesRootFragment()
                    transaction = transaction.add(R.id.mainContainer, templatesFragment!!, FRAG_TEMPLATES)
                }
                fragment = templatesFragment
            } else if (tag == FRAG_MORE) {
                if (settingsFragment == null) {
                    settingsFragment = SettingsFragment()
                    transaction = transaction.add(R.id.mainContainer, settingsFragment!!, FRAG_MORE)
                }
                fragment = settingsFragment
            }
        }

        // only replace if different
        if (visibleFragment !== fragment) {
            // Get and hide current fragment.
            if (visibleFragment != null) transaction = transaction.hide(visibleFragment!!)

            // Show next fragment.
            transaction = transaction.show(fragment!!)
        }

        // set variable to new value
        visibleFragment = fragment

        // commit actual transaction
        transaction.commitNow()
    }

    /**
     * On API 30 and above, picks dark status-bar icons when dark mode is not selected and light
     * ones when it is, then applies the same rule to the navigation bar.
     */
    fun makeStatusTextDefault() {
        if (Build.VERSION.SDK_INT >= 30) {
            if (!isDarkModePreferenceSelected()) {
                // set status bar text color to dark
                getWindow().getInsetsController()
                    ?.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            } else {
                // set status bar text color to light
                getWindow().getInsetsController()?.setSystemBarsAppearance(0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)
            }
            makeNavigationBarColorDefault()
        }
    }

    fun makeNavigationBarColorDefault() {
        // APPEARANCE_LIGHT_NAVIGATION_BARS gives dark navigation-bar icons for a light theme.
        // Passing 0 with the same mask clears it for dark mode.
        if (!isDarkModePreferenceSelected()) {
            window.insetsController?.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        } else {
            window.insetsController?.setSystemBarsAppearance(0,
                WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
        }
    }

    override fun openDrawer() {
        // The 10 ms post defers opening until the current main-thread work has finished.
        Handler(Looper.getMainLooper()).postDelayed({
            drawer.openDrawer(findViewById<View>(R.id.calendar_menu_fragment))
        }, 10)
    }

    override fun closeDrawer() {
        // Closes every open drawer of the layout, not only the calendar menu.
        drawer.closeDrawers()
    }

    /**
     * Stored only. This class never reads currentMonth itself; the value is kept for DrawerContext
     * callers.
     */
    override var month: CalendarMonth?
        get() = currentMonth
        set(month) {
            currentMonth = month
        }

    /**
     * LOCK_MODE_LOCKED_CLOSED stops the user from opening the drawer by swiping. The isEnabled
     * flag is what isDrawerEnabled reports.
     */
    fun disableDrawer() {
        drawer.isEnabled = false
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    fun enableDrawer() {
        drawer.isEnabled = true
        // used again after the drawer has been disabled using disableDrawer()
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val recyclerView: RecyclerView = this.editRecyclerView ?: return
        // Wait for layout
        if (recyclerView.viewTreeObserver.isAlive) {
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
    }

    /**
     * Opens the calendar's edit bar. It inflates edit_view into tabbar_edit_frame, positions the
     * bar and close button above the navigation bar, and pushes the frame off-screen by distance.
     * On the first layout pass it builds the adapter and starts showEditViewAnimated. It returns
     * early while an animation runs or when the calendar is not the visible tab.
     */
    fun showEditView(
        editButton: View,
        editButtonsBackground: View,
        fragment: BaseMultiEditFragment,
    ) {
        if (editAnimationRunning) {
            return
        }
        // Edit mode can only be used on the calendar. Do not show it e.g. on the reports fragment.
        if (visibleFragment !is CalendarFragment) {
            return
        }
        // prevent opening the drawer programmatically while in edit mode
        disableDrawer()
        this.editAnimationRunning = true
        this.editingFragment = fragment
        this.editingHideButtons = editButtonsBackground
        val layout = findViewById<View>(R.id.tabbar_edit_frame) as FrameLayout
        // With a root given, View.inflate attaches the layout and returns the root, so editView is
        // the tabbar_edit_frame layout itself.
        editView = View.inflate(this, R.layout.edit_view, layout)
        val closeButton = findViewById<ImageButton>(R.id.tabbar_edit_close_button)
        // Example: with a navigation bar 132 px tall and dpToPx(10) = 30 px, the bar sits 102 px
        // from the bottom, and the close button sits 77 dp higher, at 102 + 231 = 333 px at
        // density 3.
        val bottomDistance = viewUtil().getNaviBarHeight(this) - viewUtil().dpToPx(10f)
        editView!!.updateMarginBottom(bottomDistance)
        closeButton.updateMarginBottom(bottomDistance + viewUtil().dpToPx(77f))
        // How far the frame must move down to sit at the edit button's top. Example: a 2000 px
        // parent with the edit button's top at 1800 gives 200 px. The same value is the start of
        // the show animation and the end of the hide animation.
        val distance = (layout.parent as View).height - editButton.top.toFloat()

        // Sets the close button's normal and pressed images from the two theme attributes.
        ViewUtil.setImageButtonPressed(closeButton, R.attr.editCloseButton, R.attr.editCloseButtonPressed, this)

        closeButton.setOnClickListener {
            hideEditViewAnimated(layout, closeButton, editButton, distance)
        }

        editRecyclerView = editView!!.findViewById(R.id.tabbar_edit_list)

        // clipPill gives the list its pill-shaped clip.
        editRecyclerView!!.clipPill()

        // don't inflate more than once
        if (editRecyclerView!!.adapter == null) {
            // The adapter and the enter animation wait for the first layout pass so that the list
            // has a real size. The listener removes itself, so it runs once.
            if (editRecyclerView!!.viewTreeObserver.isAlive) {
                editRecyclerView!!.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            editRecyclerView!!.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            // The edit bar's cells: templates, new shift, rotations (horizontal).
                            editViewAdapter = EditViewAdapter(this@TabbarActivity, fragment, lifecycleScope)
                            // Horizontal, unreversed list, so position 0 is at the left.
                            editRecyclerView!!.layoutManager = LinearLayoutManager(this@TabbarActivity, LinearLayoutManager.HORIZONTAL, false)
                            editRecyclerView!!.adapter = editViewAdapter
                            // The enter animation starts only from this callback, after the
                            // adapter exists.
                            showEditViewAnimated(layout, closeButton, editButton, distance)
                        }
                    }
                )
            }
            // The zero-duration animation jumps the frame down by distance right away, so it is
            // visible but off-screen until showEditViewAnimated slides it from distance to 0.
            layout.visibility = View.VISIBLE
            val translationAnimation = ObjectAnimator.ofFloat(layout, "translationY", distance)
            translationAnimation.duration = 0
            translationAnimation.start()
        }
    }

    /**
     * Accessors for edit-bar state, for code outside this class. EditViewHideListener, for
     * example, is handed this activity when the bar closes.
     */
    fun setEditAnimationRunning(animationRunning: Boolean) {
        this.editAnimationRunning = animationRunning
    }

    fun setEditingHideButtons(buttons: View?) {
        this.editingHideButtons = buttons
    }

    fun getEditViewAdapter(): EditViewAdapter? {
        return this.editViewAdapter
    }

    fun setEditViewAdapter(adapter: EditViewAdapter?) {
        this.editViewAdapter = adapter
    }

    fun getEditRecyclerView(): RecyclerView? {
        return this.editRecyclerView
    }

    fun setEditView(view: View?) {
        this.editView = view
    }

    fun updatePasteItem(pasteItem: PasteItem) {
        // Does nothing when no edit bar has been shown.
        editViewAdapter?.updatePasteItem(pasteItem)
    }

    /**
     * Shows an interaction card. If the calendar menu drawer is open, it closes the drawer first
     * and waits 300 ms for the close animation before showing the card.
     */
    override fun showCard(fragment: InteractionFragment) {
        val drawerFragment = findViewById<View>(R.id.calendar_menu_fragment)
        if (drawerFragment == null || !drawer.isDrawerOpen(drawerFragment)) {
            super.showCard(fragment)
        } else {
            closeDrawer()
            // wait for the drawer close animation
            Handler(Looper.getMainLooper()).postDelayed({
                super.showCard(fragment)
            }, 300)
        }
    }

    private fun scrollToCenter(
        editRecyclerView: RecyclerView,
        padding: Int,
        layoutManager: LinearLayoutManager,
        position: Int,
        itemView: View,
    ) {
        // Calculate padding based on screen center
        val recyclerViewWidth = editRecyclerView.width
        // Offset that centres the item and its padding in the list. Example: a list 1000 px wide,
        // an item 200 px wide and padding 40 give 500 − 120 = 380 px from the left edge.
        val calculatedPadding = (recyclerViewWidth / 2) - ((itemView.width + padding) / 2)
        layoutManager.scrollToPositionWithOffset(position, calculatedPadding)
    }

    /**
     * Reverses the edit-bar animation. The frame and close button slide down by distance, the
     * hidden buttons fade back in, the edit button overshoots back to 0, and the fragment's exit
     * animators join the same set. It returns at once while another edit animation runs.
     */
    private fun hideEditViewAnimated(
        layout: View,
        closeButton: View,
        editButton: View,
        distance: Float,
    ) {
        if (this.editAnimationRunning) {
            return
        }
        this.editAnimationRunning = true

        // allow to open the drawer here again
        enableDrawer()

        // The edit button returns to its resting translation of 0, undoing the downward move from
        // showEditViewAnimated.
        val button = ObjectAnimator.ofFloat(editButton, "translationY", 0f)
        // The 420 ms edit button animation is the longest animator built here. Its end clears
        // the guard, hides the frame and close button and frees the edit view, so the next
        // showEditView inflates it and its adapter anew; exitEditMode receives the same duration.
        button.addListener(EditViewHideListener(closeButton, layout, this))
        button.duration = 420
        button.setInterpolator(OvershootInterpolator(0.7f))

        // Fades back in the buttons that showEditViewAnimated faded to 0.
        val buttons =
            ObjectAnimator.ofFloat(this.editingHideButtons, "alpha", 1f)
        buttons.duration = 350
        buttons.setInterpolator(AccelerateInterpolator())

        // Slides the edit frame back down to the off-screen offset it started from when opening.
        val translationAnimationMenu = ObjectAnimator.ofFloat(layout, "translationY", distance
        )
        translationAnimationMenu.duration = 350
        translationAnimationMenu.setInterpolator(AccelerateInterpolator())

        val translationAnimationCancel = ObjectAnimator.ofFloat(
            closeButton,
            "translationY",
            distance
        )
        translationAnimationCancel.duration = 350
        translationAnimationCancel.setInterpolator(AccelerateInterpolator())

        val animations: MutableList<Animator?> = ArrayList()
        animations.add(translationAnimationMenu)
        // editingFragment must still be set here; it is cleared only a few lines below, after its
        // animators have been collected.
        animations.addAll(this.editingFragment!!.exitEditMode(button.duration))
        animations.add(buttons)
        animations.add(button)
        animations.add(translationAnimationCancel)

        val animatorSet = AnimatorSet()
        // All animators start together, so the set runs as long as the longest one, the 420 ms
        // edit button animation.
        animatorSet.playTogether(animations)
        animatorSet.start()

        // Clears the fragment's selected template with all-null arguments before the reference is
        // dropped.
        this.editingFragment?.editViewSelectedTemplate(null, null, null)
        this.editingFragment = null
        print("close")

        // Re-enables the tab bar that showEditViewAnimated disabled.
        tabBarViewModel.setEnabled(true)
    }

    /**
     * toggles between EditMode: View and Multi
     */
    fun editViewModeSwitch() {
        // Hides the info frame first, so it does not stay visible across the mode change.
        this.hideEditInfo(true)

        // The view two levels above the list is the part that slides. It moves down by its own
        // height plus the navigation bar height, so it leaves the screen completely. Example: 300
        // px + 132 px = 432 px.
        val layout = this.editRecyclerView!!.parent.parent as View

        val hideLayout = ObjectAnimator.ofFloat(layout,
            "translationY",
            (layout.height + viewUtil().getNaviBarHeight(this)).toFloat()
        )

        // The mode flips only while the bar is off-screen. Multi-edit mode scrolls to the first
        // item and the other mode scrolls to the last. The bar then slides back in over 200 ms, so
        // the whole switch takes about 400 ms.
        hideLayout.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val adapter = getEditViewAdapter()
                adapter!!.mulitEditMode = !adapter.mulitEditMode
                adapter.notifyDataSetChanged()

                val mode = adapter.mulitEditMode
                val recyclerView = getEditRecyclerView()

                if (mode) {
                    recyclerView!!.scrollToPosition(0)
                } else {
                    recyclerView!!.scrollToPosition(adapter.itemCount - 1)
                }

                val layout = recyclerView.parent.parent as View

                val showLayout = ObjectAnimator.ofFloat(layout, "translationY", 0f)
                showLayout.duration = 200
                showLayout.interpolator = DecelerateInterpolator()
                showLayout.start()
            }
        })
        hideLayout.duration = 200
        hideLayout.interpolator = AccelerateInterpolator()
        hideLayout.start()
    }

    /**
     * Slides the edit bar in. The edit button drops by distance over 420 ms, the frame rises from
     * distance to 0 over 350 ms, the hidden buttons fade out, and the close button rises from 75
     * dp after a 175 ms delay. The fragment's enter animators run in the same set, and the tab bar
     * is disabled.
     */
    fun showEditViewAnimated(
        layout: View,
        closeButton: View,
        editButton: View,
        distance: Float,
    ) {
        layout.visibility = View.VISIBLE
        val translationAnimationHideEditButton = ObjectAnimator.ofFloat(editButton, "translationY", distance)
        translationAnimationHideEditButton.duration = 420
        translationAnimationHideEditButton.setInterpolator(AccelerateInterpolator())
        translationAnimationHideEditButton.start()

        val translationAnimationViews = ObjectAnimator.ofFloat(layout, "translationY", distance, 0f)
        translationAnimationViews.duration = 350
        translationAnimationViews.setInterpolator(OvershootInterpolator(0.7f))

        val buttons =
            ObjectAnimator.ofFloat(this.editingHideButtons, "alpha", 0f)
        buttons.duration = 350

        val translationAnimationCancel = ObjectAnimator.ofFloat(closeButton,
            "translationY",
            viewUtil().dpToPx(75f).toFloat(),
            0f)
        // start slightly delayed
        translationAnimationCancel.startDelay = 175
        translationAnimationCancel.duration = 350
        translationAnimationCancel.setInterpolator(OvershootInterpolator(0.7f))
        // The close button's animation ends last, at 175 + 350 = 525 ms. Its end makes the button
        // visible and clears the guard, so only then can the bar be closed or reopened.
        translationAnimationCancel.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                closeButton.visibility = View.VISIBLE
                editAnimationRunning = false
            }
        })

        val animations: MutableList<Animator?> = ArrayList()
        animations.add(translationAnimationHideEditButton) // translation
        animations.add(translationAnimationViews)
        // The fragment receives 525 ms, the close button's delay plus duration, so its own
        // animators can finish at the same time as the close button.
        animations.addAll(this.editingFragment!!.enterEditMode(translationAnimationCancel
            .getDuration() + translationAnimationCancel
            .getStartDelay()))
        animations.add(buttons)
        animations.add(translationAnimationCancel)

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animations)
        animatorSet.start()

        // The tab bar stays disabled while the edit bar is open, until hideEditViewAnimated
        // enables it again.
        tabBarViewModel.setEnabled(false)
    }

    /**
     * Shows an info line in the edit bar. If the frame is hidden, it fills the frame and animates
     * it in at once. If it is already visible, it first slides the frame 24 dp down over 150 ms,
     * then refills it and slides it up again. It does nothing when no edit bar exists.
     */
    fun showEditInfo(
        infoText: String, image: Drawable?, backgroundColor: Int,
        textColor: Int,
    ) {
        val editView = this.editView ?: return
        val editInfoFrame = editView.findViewById<View>(R.id.tabbar_edit_info_frame) ?: return
        if (editInfoFrame.visibility == View.GONE) {
            showEditInfo(infoText, image, editInfoFrame, backgroundColor, textColor)
        } else {
            val shiftInfoDown =
                ObjectAnimator.ofFloat(editInfoFrame, "translationY", viewUtil().dpToPx(24).toFloat())
            shiftInfoDown.duration = 150
            shiftInfoDown.setInterpolator(AccelerateInterpolator())
            shiftInfoDown.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    showEditInfo(infoText, image, editInfoFrame, backgroundColor, textColor)
                }
            })
            shiftInfoDown.start()
        }
    }

    /**
     * Hides the info frame, either immediately or after a 250 ms slide of 24 dp. It returns early
     * when there is no edit bar or the frame is already gone.
     */
    fun hideEditInfo(animated: Boolean) {
        val editView = this.editView ?: return
        val editInfoFrame = editView.findViewById<View>(R.id.tabbar_edit_info_frame)
        if (editInfoFrame == null || editInfoFrame.visibility == View.GONE) {
            return
        }
        if (animated) {
            val shiftInfoDown =
                ObjectAnimator.ofFloat(editInfoFrame, "translationY", viewUtil().dpToPx(24).toFloat())
            shiftInfoDown.duration = 250
            shiftInfoDown.setInterpolator(AccelerateInterpolator())
            shiftInfoDown.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // translationY stays at 24 dp after this, which matches the start value of the
                    // slide-in animation in showEditInfo.
                    editInfoFrame.visibility = View.GONE
                }
            })
            shiftInfoDown.start()
        } else {
            editInfoFrame.visibility = View.GONE
        }
    }

    /**
     * Fills the info frame and slides it in. A null image hides the image view rather than leaving
     * an old drawable. textColor and backgroundColor are resolved through ViewUtil.getStyledColor
     * rather than used as raw colors.
     */
    fun showEditInfo(
        infoText: String, image: Drawable?, editInfoFrame: View,
        backgroundColor: Int, textColor: Int,
    ) {
        val imageView = editInfoFrame.findViewById<ImageView>(R.id.tabbar_edit_info_image)
        if (image != null) {
            imageView.setImageDrawable(image)
            imageView.setVisibility(View.VISIBLE)
        } else {
            imageView.setImageDrawable(null)
            imageView.setVisibility(View.GONE)
        }
        val textView = editInfoFrame.findViewById<TextView>(R.id.tabbar_edit_info_text)
        textView.setText(infoText)
        textView.setTextColor(ViewUtil.getStyledColor(textColor,
            textView.getContext()))
        editInfoFrame.setVisibility(View.VISIBLE)

        // The background must be a GradientDrawable. mutate gives it its own state, so the tint
        // does not spread to other drawables sharing the same resource.
        val background = (editInfoFrame.getBackground() as GradientDrawable).mutate()
        background.setTint(ViewUtil.getStyledColor(backgroundColor,
            this))

        // Slides in from 24 dp to 0, and the 1.7 overshoot makes the frame rise slightly past its
        // resting place before settling.
        val translationAnimation =
            ObjectAnimator.ofFloat(editInfoFrame, "translationY", viewUtil().dpToPx(24).toFloat(), 0f)
        translationAnimation.duration = 300
        translationAnimation.setInterpolator(OvershootInterpolator(1.7f))
        translationAnimation.start()
    }

    /**
     * Each theme method records its choice in useDarkTheme and then recreates the activity through
     * restart. The new instance applies Preferences.darkTheme through setNightMode in onCreate.
     */
    fun makeDarkTheme() {
        useDarkTheme = true
        restart()
    }

    fun makeLightTheme() {
        useDarkTheme = false
        restart()
    }

    fun makeAutoTheme() {
        // Auto mode follows whatever isSystemDarkModeOn reports at the time of the broadcast.
        useDarkTheme = isSystemDarkModeOn()
        restart()
    }

    /**
     * Also runs on every recreate, so the selected tab saved here is what the next onCreate
     * restores. Every receiver registered in onCreate is unregistered before super.onDestroy.
     */
    override fun onDestroy() {
        // remember which fragment is currently selected so it is shown the
        // next time the activity is created
        if (visibleFragment != null) {
            zentalinApplication()?.navigationStart = tabBarViewModel.uiState.value.selectedTab
        }

        for (receiver in receivers) {
            unregisterReceiver(receiver)
        }
        super.onDestroy()
    }

    // get a reference to the Zentalin Application object
    fun zentalinApplication(): Application? {
        // Returns null when the process's application object is not app.zentalin.main.Application,
        // so callers use ?. and then skip saving or restoring the tab.
        return if (application is Application) {
            application as Application
        } else {
            null
        }
    }

    fun restart() {
        // Sets the flag before recreate(). The next onCreate clears it again, so it is true only
        // during that one recreation.
        prefs.setThemeChangeRecreate(true)
        recreate()
    }

    /**
     * resets the multi selection
     */
    fun restMultiSelection() {
        // -1 means no item is selected. notifyDataSetChanged redraws every cell, so no selection
        // highlight remains.
        if (this.editViewAdapter != null) {
            this.editViewAdapter!!.selectedMultiItemIndex = -1
            this.editViewAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 322 is handled, and only when the calendar is the visible tab, in
        // which case it shows its help text.
        if (requestCode == 322) {
            if (visibleFragment is CalendarFragment) {
                (visibleFragment as CalendarFragment?)!!.showHelpText()
            }
        }
    }

    /**
     * Copies every lateinit dependency from the module. onCreate calls it right after
     * super.onCreate, before any of these fields is read.
     */
    fun inject(appModule: AppModule) {
        notificationCenter = appModule.notificationCenter
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        templateRepository = appModule.templateModule.templateRepository
        sharedCalendarRepository = appModule.sharingModule.sharedCalendarRepository
        prefs = appModule.preferences
        popupService = appModule.popupService
        adService = appModule.adService
    }
}
