/*
 * Shows a popover card that lists one calendar day's entries, with an arrow pointing at a spot the
 * host passes in through the setters. The host sets the arrow position, the box position and the
 * expansion direction before the view is created. onCreateView then builds the list, positions the
 * card once the root view is measured, and starts collecting the view model's ui state. Each
 * emission goes through entriesChanged, which rebuilds the rows (ad, holiday, sorted events,
 * buttons) and calls showBox to move and resize the card with an animation. The nested adapter
 * draws those rows and opens shift-type or event cards in the hosting TabbarActivity, and hideView
 * collapses the card and reports closing through the callback.
 */
package app.zentalin.calendar.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isGone
import androidx.fragment.app.viewModels
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ItemDecoration
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.zentalin.R
import app.zentalin.calendar.domain.AndroidCalendarRepository
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.DefaultCalendarRepository
import app.zentalin.calendar.domain.models.Event
import app.zentalin.calendar.domain.models.EventType
import app.zentalin.calendar.domain.models.locationText
import app.zentalin.calendar.domain.models.timesTextFor
import app.zentalin.calendar.domain.models.workingDurationText
import app.zentalin.common.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.ui.TabbarActivity
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.ui.components.ShiftTypeFragment
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.clipCorners
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.utils.noteDisplaySingeLine
import app.zentalin.common.utils.nothing
import app.zentalin.common.utils.viewUtil
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlin.math.min

/**
 * includeAd decides, together with the view model's shouldShowAd, whether the banner row appears.
 * day is the listed day and is also passed to the view model, the holiday lookup and every card
 * opened from here.
 */
class DaySelectionFragment(
    private val includeAd: Boolean,
    val day: CalendarDay
) : BaseFragment() {

    /**
     * The view model is built per fragment from the app module and this fragment's day, so each
     * instance observes only its own day.
     */
    private val viewModel: DaySelectionViewModel by viewModels {
        viewModelFactory {
            initializer {
                DaySelectionViewModel.Factory(appModuleInstance).create(day)
            }
        }
    }

    /**
     * Set in inject, which runs from onAttach, as are the two repositories below; reading any of
     * them before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var shouldShowExternalAd: ShouldShowExternalAdUseCase

    private lateinit var androidCalendarRepository: AndroidCalendarRepository

    private lateinit var calendarRepository: CalendarRepository

    /**
     * Handle of the ui-state collection started in observeDay; removeDayObserver cancels it and
     * sets it back to null.
     */
    private var eventsObserverJob: Job? = null

    /**
     * True only while the animated hide runs; entriesChanged ignores emissions meanwhile, so the
     * collapsing card is not resized open again.
     */
    var closeInPrograss = false

    private var listContainter: FrameLayout? = null
    lateinit var list: RecyclerView
    /**
     * Positions in pixels within this fragment's root view. arrowX and boxX use -1 as a marker
     * that showBox checks; they start at 0f, so -1 applies only when a setter passes it.
     */
    private var boxX = 0f
    private var arrowX = 0f
    private var arrowY = 0f
    lateinit var topArrow: ImageView
    lateinit var bottomArrow: ImageView
    lateinit var backgroundShadow: View
    /**
     * Read in onCreateView to choose the constraints and in showBox and boxHeight to choose the
     * direction, so it must be set before the view is created.
     */
    private var expandToTop = false
    private var arrowHeight = 0

    /**
     * Set once the first layout pass completes; showBox returns early until then because it needs
     * the measured root size.
     */
    private var didInitalLayout = false

    /**
     * WillClose is delivered when hiding begins and DidClose after the collapse animation ends;
     * without animation both are sent one after the other.
     */
    interface DaySelectionCallback {
        fun onDaySelectionWillClose()
        fun onDaySelectionDidClose()
    }

    var callback: DaySelectionCallback? = null

    /**
     * Rows currently shown by DaySelectionAdapter, replaced as a whole in entriesChanged;
     * boxHeight also counts them to size the card.
     */
    var adapterElements: List<DaySelectionElement> = emptyList()
        private set

    /**
     * Filled in onCreateView from the holiday lookup for day; a blank value means no holiday row
     * is added.
     */
    var holidayText = ""
        private set

    private val uiUpdateMutex = Mutex()

    /**
     * Both direction flags passed to SimpleCallback are 0, so no drag or swipe ever starts, and
     * onMove and onSwiped have nothing to handle.
     */
    val itemTouchHelper: ItemTouchHelper by lazy {
        val background = ColorDrawable()

        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, 0 /*swipeDir*/) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        })

    }

    /**
     * Collects the view model state in a lifecycle-bound job and forwards each emission's shifts,
     * events and ad flag to entriesChanged.
     */
    fun observeDay() {
        eventsObserverJob = launchLifecycleAwareJob {
            viewModel.uiState.collect { uiState ->
                entriesChanged(uiState.shiftEvents, uiState.eventEvents, uiState.shouldShowAd)
            }
        }
    }

    /**
     * Injection runs here so the lateinit dependencies are ready before onCreateView and before
     * the adapter binds rows.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.day_selection_fragment, container, false)
        listContainter = view.findViewById(R.id.day_selection_list_container)
        // Rounds the container corners with the large card radius so the list is clipped to the
        // card shape.
        listContainter?.clipCorners(requireContext().resources.getDimension(R.dimen.corner_radius_card_large))
        list = view.findViewById(R.id.day_selection_list)
        topArrow = view.findViewById(R.id.day_selection_fragment_arrow_up)
        bottomArrow = view.findViewById(R.id.day_selection_fragment_arrow_down)
        backgroundShadow = view.findViewById(R.id.day_selection_background)

        // Arrow height in pixels; showBox and boxHeight use it to keep the card body one arrow
        // height away from arrowY.
        arrowHeight = viewUtil().dpToPx(14f)

        // Both arrows get the same styled color the event rows use as background, so the arrows
        // blend into the card.
        topArrow.setColorFilter(ViewUtil.getStyledColor(R.attr.backgroundEdit, requireContext()))
        bottomArrow.setColorFilter(ViewUtil.getStyledColor(R.attr.backgroundEdit, requireContext()))


        list.layoutManager = LinearLayoutManager(requireContext())

        // Adds 5dp above the first row and 5dp below the last one; together these match the 10dp
        // that boxHeight adds to its estimate.
        list.addItemDecoration(object : ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val itemPosition = parent.getChildAdapterPosition(view)
                if (itemPosition == 0) {
                    outRect.top =
                        viewUtil().dpToPx(5)
                }
                if (itemPosition == state.itemCount - 1) {
                    outRect.bottom =
                        viewUtil().dpToPx(5)
                }
            }
        })

        list.adapter = DaySelectionAdapter()
        itemTouchHelper.attachToRecyclerView(list)

        // A tap on the root that no child consumes closes the card with animation.
        view.setOnClickListener { hideView(true) }

        // Computed before observeDay starts, so the first emission can already include the holiday
        // row.
        holidayText = holidayUtil().getHolidaysString(day)

        // Expanding upward anchors the container bottom to the layout bottom, and showBox then
        // sets bottomMargin. Otherwise the top stays anchored to the layout top, and showBox
        // replaces the top margin with arrowY plus the arrow height.
        if (expandToTop) {
            val set = ConstraintSet()
            set.clone(view as ConstraintLayout)
            set.clear(R.id.day_selection_list_container, ConstraintSet.TOP)
            set.connect(R.id.day_selection_list_container, ConstraintSet.BOTTOM, R.id.day_selection_layout, ConstraintSet.BOTTOM, 0)
            set.applyTo(view)
        } else {
            val set = ConstraintSet()
            set.clone(view as ConstraintLayout)
            set.clear(R.id.day_selection_list_container, ConstraintSet.TOP)
            set.connect(R.id.day_selection_list_container, ConstraintSet.TOP, R.id.day_selection_layout, ConstraintSet.TOP, 10000)
            set.applyTo(view)
        }

        // The first positioning waits for layout because showBox needs the root's measured size;
        // didInitalLayout unlocks later showBox calls.
        waitForLayout(view) {
            didInitalLayout = true
            showBox()
        }

        // Observation starts only after the views are found, since entriesChanged writes to list.
        observeDay()

        return view
    }

    /**
     * Stops forwarding state to entriesChanged. The button row calls this before creating an event
     * and does not restart observation.
     */
    fun removeDayObserver() {
        eventsObserverJob?.cancel()
        eventsObserverJob = null
    }

    /**
     * Ignored while closing, when detached or when not visible. Shifts and events are merged and
     * sorted together through CalUtil. Rows are then ordered: the banner first only when includeAd
     * and showAd both hold, the holiday row if its text isn't blank, the events, and the button
     * row always last. Example: a holiday, two events and no ad give four rows: HolidayText,
     * Shift, Shift, Buttons. The whole list is swapped and redrawn, and showBox animates the card
     * to the new height.
     */
    private fun entriesChanged(
        dayShifts: List<Event>,
        dayEvents: List<Event>,
        showAd: Boolean
    ) {
        if (!closeInPrograss && context != null && isVisible) {

            val events: MutableList<Event> = ArrayList()
            events.addAll(dayShifts)
            events.addAll(dayEvents)

            val elements = CalUtil[requireContext()].sort(events).map {
                DaySelectionElement.Shift(it)
            }

            val allElements = buildList {
                if (includeAd && showAd) {
                    add(DaySelectionElement.BannerAd)
                }

                if (!holidayText.isBlank()) {
                    add(DaySelectionElement.HolidayText(holidayText))
                }

                addAll(elements)

                add(DaySelectionElement.Buttons)
            }

            adapterElements = allElements

            list.adapter?.notifyDataSetChanged()

            showBox()
        }
    }

    /**
     * Takes the card width that reportCardSizeForRect returns for the root size and adds 12dp
     * minus twice 20dp, so the box is 28dp narrower than that width.
     */
    private fun getBoxWidth(): Int {
        return (viewUtil().reportCardSizeForRect(Size(requireView().width, requireView().height)).width + (viewUtil().dpToPx(12f) - viewUtil().dpToPx(
            20f
        ) * 2)).toInt()
    }

    /**
     * Places and sizes the card, then animates its height from the current value to boxHeight over
     * 200ms. It returns early before the first layout, without a container, when hidden or without
     * an activity.
     */
    private fun showBox() {
        if (!didInitalLayout || listContainter == null || !isVisible) return
        if (activity == null) return

        // Exactly 1dp is the collapsed height that hideView also animates to; only in that state
        // is the root view faded in along with the growth.
        val firstTime =
            listContainter?.height == viewUtil().dpToPx(1f)

        val padding = viewUtil().dpToPx(5f).toFloat()
        // Expanding upward, the card sits above the anchor, so the top arrow is hidden.
        // bottomMargin is root height minus arrowY plus arrowHeight. Example: height 2000, arrowY
        // 1200 and arrowHeight 42 give 842, so the card bottom ends at 1158, one arrow height
        // above arrowY.
        if (expandToTop) {
            topArrow.visibility = View.GONE
            val params =
                (listContainter?.layoutParams as LayoutParams)
            params.bottomMargin =
                requireView().height - arrowY.toInt() + arrowHeight
        } else {
            // Expanding downward, the card top starts one arrow height below arrowY and the bottom
            // arrow is hidden.
            bottomArrow.visibility = View.GONE
            val params =
                (listContainter?.layoutParams as LayoutParams)

            params.topMargin = arrowY.toInt() + arrowHeight
        }

        val boxWidth = getBoxWidth()

        listContainter!!.apply {
            val params = layoutParams
            params.width = boxWidth
            layoutParams = params
        }

        val containerWidth = requireView().width

        // Horizontal placement runs only when arrowX isn't the -1 marker. Without boxX the card is
        // centered on arrowX, because arrowX - containerWidth/2 + (containerWidth - boxWidth)/2
        // equals arrowX - boxWidth/2. Example: arrowX 300, width 1080 and box 900 give -150, which
        // is clamped up to the 5dp padding. A set boxX replaces the centering but still passes
        // through both edge clamps.
        if (arrowX != -1f) {
            var x = arrowX - containerWidth / 2
            if (boxX != -1f) {
                x = boxX
            } else {
                x += (containerWidth - boxWidth) / 2
            }
            if (x < padding) x = padding
            if (x + boxWidth + padding > containerWidth) x =
                containerWidth - boxWidth - padding

            (listContainter?.layoutParams as LayoutParams).let {
                it.leftMargin = x.toInt()
            }

            // Both arrows are centered on arrowX, wherever the clamping left the card.
            val leftMargin = (arrowX - topArrow.width / 2).toInt()

            (topArrow.layoutParams as LayoutParams).let { it.leftMargin = leftMargin }
            (bottomArrow.layoutParams as LayoutParams).let { it.leftMargin = leftMargin }
        }
        topArrow.alpha = 1f
        bottomArrow.alpha = 1f
        backgroundShadow.alpha = 1f
        // Fades the whole root view from 0 to 1; it plays only on the first show, when the
        // container is still 1dp tall.
        val anim2 = ValueAnimator()
        anim2.setFloatValues(0.0f, 1.0f)
        anim2.addUpdateListener { valueAnimator ->
            view?.alpha = valueAnimator.animatedValue as Float
        }

        // Animates the container from its current height to the target by rewriting layoutParams
        // on each frame, so a later call grows or shrinks the card from wherever it currently is.
        val anim = ValueAnimator.ofInt(listContainter!!.height, boxHeight())
        anim.addUpdateListener { animator ->
            val value = animator.animatedValue as Int
            listContainter!!.apply {
                val params = layoutParams
                params.height = value
                layoutParams = params
            }
        }
        val animatorSet = AnimatorSet()
        if (firstTime) animatorSet.playTogether(anim2, anim) else animatorSet.playTogether(anim)
        animatorSet.interpolator =
            DecelerateInterpolator()
        animatorSet.duration = 200L
        animatorSet.start()

    }

    /**
     * An animated close fades the root view to 0 and shrinks the container from its measured
     * height to 1dp in 200ms with acceleration, holding closeInPrograss true until the end.
     * Without animation, or before the container exists, only the two callbacks fire and nothing
     * on screen changes here.
     */
    fun hideView(isAnimated: Boolean) {
        val container =
            listContainter
        if (isAnimated && container != null) {
            closeInPrograss = true
            val anim2 = ValueAnimator()
            anim2.setFloatValues(1.0f, 0.0f)
            anim2.addUpdateListener { valueAnimator ->
                view?.alpha = valueAnimator.animatedValue as Float
            }
            val anim = ValueAnimator.ofInt(container.measuredHeight, requireContext().viewUtil().dpToPx(1f))
            anim.addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                listContainter!!.apply {
                    val params = layoutParams
                    params.height = value
                    layoutParams = params
                }
            }
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(anim2, anim)
            animatorSet.interpolator =
                AccelerateInterpolator()
            animatorSet.duration = 200L
            // WillClose goes out before the start; DidClose comes from onAnimationEnd after
            // closeInPrograss is cleared.
            callback?.onDaySelectionWillClose()
            animatorSet.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    closeInPrograss = false
                    callback?.onDaySelectionDidClose()
                }
            })
            animatorSet.start()

        } else {
            callback?.onDaySelectionWillClose()
            callback?.onDaySelectionDidClose()
        }
    }

    /**
     * Estimates the list height as 10dp, plus 52sp per non-ad row, plus 70sp per banner, plus 1dp.
     * Example: holiday, two events and buttons give 10dp + 208sp + 1dp. The estimate is then
     * capped at the available room. Upward, the room is arrowY minus the arrow height minus the
     * header and status bar (less 5dp). Downward, it is root height minus arrowY, the arrow
     * height, the navigation bar, the tab bar and 10dp.
     */
    private fun boxHeight(): Int {
        val dataItems = adapterElements.filterNot { it is DaySelectionElement.BannerAd }.size

        val adItems = adapterElements.filter { it is DaySelectionElement.BannerAd }.size

        var listHeight = (viewUtil().dpToPx(10f) + viewUtil().spToPx(dataItems * 52f) + viewUtil().spToPx(
            adItems * 70f) + viewUtil().dpToPx(1f)).toFloat()

        val height = if (expandToTop) {
            val headerHeight = requireContext().resources.getDimension(R.dimen.fragment_header_height).toInt() + viewUtil().statusBarHeight - viewUtil().dpToPx(5f)
            min(listHeight, arrowY - arrowHeight - headerHeight)
        } else {
            min(listHeight, requireView().height - arrowY - arrowHeight - viewUtil().getNaviBarHeight(requireContext()) - viewUtil().tabbarHeight - viewUtil().dpToPx(10f))
        }

        // Equality means the estimate fit uncapped, since min returned listHeight itself; then
        // overscroll is turned off, otherwise it is allowed while the content scrolls.
        if (height == listHeight) {
            list.overScrollMode = View.OVER_SCROLL_NEVER
        } else {
            list.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        }

        return Math.round(height)
    }

    /**
     * None of these setters re-runs showBox, so new values take effect on the next layout or
     * emission.
     */
    fun setArrowY(arrowY: Float) {
        this.arrowY = arrowY
    }

    fun setArrowX(arrowX: Float) {
        this.arrowX = arrowX
    }

    /**
     * Read in onCreateView, so changing it after the view exists affects showBox and boxHeight but
     * not the constraints.
     */
    fun setExpandToTop(expandToTop: Boolean) {
        this.expandToTop = expandToTop
    }

    fun setBoxX(boxX: Float) {
        this.boxX = boxX
    }

    /**
     * Returns the device-calendar repository for events flagged external and the app's own
     * repository for all others.
     */
    private fun repositoryForEvent(event: Event): DefaultCalendarRepository {
        return if (event.isExternalEvent) {
            androidCalendarRepository
        } else {
            calendarRepository
        }
    }

    /**
     * Pulls the external-ad use case and both repositories from the app module; called from
     * onAttach.
     */
    open fun inject(appModule: AppModule) {
        shouldShowExternalAd =
            appModule.appConfigModule.shouldShowExternalAd

        androidCalendarRepository =
            appModule.calendarModule.androidCalendarRepository

        calendarRepository =
            appModule.calendarModule.calendarRepository
    }

    /**
     * Draws adapterElements, mapping each element to a view type: 0 for events, 1 for the banner,
     * 2 for the holiday row and 3 for the buttons.
     */
    inner class DaySelectionAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            return when (viewType) {
                // The banner cell holds an upsell tile in Compose and a MaxAdView. The external-ad
                // decision is read synchronously with runBlocking. When it is true, a loaded ad
                // hides the upsell tile and a failed load hides the ad view, leaving the tile
                // visible; when it is false, no ad load starts.
                1 -> {
                    val li =
                        LayoutInflater.from(requireContext()).inflate(R.layout.day_selection_ad_banner_container, parent, false)

                    val composeView = li.findViewById<ComposeView>(R.id.daySelectionProBannerComposeContainer).apply {
                        setContent {
                            ZentaLinTheme(isSystemInDarkTheme()) {
                                ShowUpsellTile()
                            }
                        }
                    }

                    li.findViewById<MaxAdView>(R.id.daySelectionExternalAdView).let {
                        val showExternal = runBlocking {
                            shouldShowExternalAd()
                        }
                        if (showExternal) {
                            it.setListener(object : MaxAdViewAdListener {
                                override fun onAdLoaded(ad: MaxAd) {
                                    composeView.isGone = true
                                }

                                override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                                    Log.d("Max ad: Unable to load ad - code: ${error.code}")
                                    it.isGone = true
                                }

                                override fun onAdDisplayed(ad: MaxAd) {}

                                override fun onAdHidden(ad: MaxAd) {}

                                override fun onAdClicked(ad: MaxAd) {}

                                override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

                                override fun onAdExpanded(ad: MaxAd) {}

                                override fun onAdCollapsed(ad: MaxAd) {}
                            })

                            it.loadAd()
                        }
                    }

                    DaySelectionBannerHolder(li)
                }

                2 -> {
                    val li = parent.inflate(R.layout.day_selection_holiday_cell, false)
                    DaySelectionHolidayHolder(li)
                }

                3 -> {
                    val li = parent.inflate(R.layout.day_selection_button_cell, false)
                    DaySelectionButtonHolder(li)
                }

                else -> {
                    // Every other type, in practice 0, becomes an event row.
                    val li = parent.inflate(R.layout.day_selection_item_cell, false)
                    DaySelectionItemHolder(li)
                }
            }
        }

        override fun getItemCount(): Int {
            return adapterElements.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            when (holder) {
                is DaySelectionButtonHolder -> {

                    // Opens a shift-type card for this day, with icons hidden, in the hosting
                    // TabbarActivity.
                    holder.getButton1().apply {
                        setOnClickListener {
                            ShiftTypeFragment().apply {
                                day = this@DaySelectionFragment.day
                                setHideIcons(true)
                                (this@DaySelectionFragment.activity as TabbarActivity).showCard(this)
                            }
                        }
                    }

                    // Creates an untitled event for this day and opens it. If a default device
                    // event calendar exists, its id is added to the active ids and the event is
                    // made there. Otherwise calendarSkipZentalin is cleared and the app repository
                    // creates the event. Start is a TimeInterval with 10 hours added and the end
                    // is 30 minutes later; duration holds the Untitled title string. Both
                    // creations block the click with runBlocking.
                    holder.getButton2().apply {
                        setOnClickListener { clickedView ->
                            removeDayObserver()

                            //Create event
                            preferences().run {
                                //If we have a default Android Calendar use that
                                val calendar = androidCalendarRepository.defaultEventCalendar()
                                val duration = this@DaySelectionFragment.getString(R.string.Untitled)
                                val start = TimeInterval().addHours(10)
                                val end = TimeInterval().addHours(10).addMinutes(30)
                                val event = if (calendar != null) {
                                    addCalendarActiveIds(setOf(calendar.id), true)
                                    runBlocking {
                                        androidCalendarRepository.newEventSession(this@DaySelectionFragment.day, duration, start, end, Color.TRANSPARENT)
                                    }
                                } else {
                                    //If we previously said skip we forget that as we're going to create an Event
                                    if (calendarSkipZentalin) {
                                        calendarSkipZentalin = false
                                    }

                                    runBlocking {
                                        calendarRepository.createEventSession(this@DaySelectionFragment.day, start, end, duration, color = Color.TRANSPARENT)
                                    }
                                }

                                // A null result opens nothing. The card is shown on the clicked
                                // view's next post, and once it finishes opening, the activity's
                                // slideUpCard is called.
                                event?.let { createEvent ->
                                    EventCardFragment(createEvent).apply {
                                        sourceDay = this@DaySelectionFragment.day
                                        setFinishedOpeningCallback {
                                            (this@DaySelectionFragment.activity as? TabbarActivity)?.slideUpCard()
                                        }
                                        clickedView.post {
                                            (this@DaySelectionFragment.activity as? TabbarActivity)?.showCard(this)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                is DaySelectionHolidayHolder -> {
                    // Holiday rows display the fragment's holidayText.
                    val daySelectionHolidayHolder: DaySelectionHolidayHolder = (holder
                            as DaySelectionHolidayHolder?)!!
                    daySelectionHolidayHolder.getText().text = holidayText
                }

                is DaySelectionBannerHolder -> {
                    nothing
                }

                is DaySelectionItemHolder -> {
                    // Returns without binding when the element at this position isn't a Shift.
                    val event = (adapterElements[position] as? DaySelectionElement.Shift)?.event ?: return

                    (holder as DaySelectionItemHolder).apply {
                        this.event = event

                        // The subtitle is the times text, followed by the single-line note and
                        // then the location, each added with ' · ' only when non-empty; for
                        // example times, note and location together give 'times · note ·
                        // location'.
                        var times = event.timesTextFor(day, requireContext())

                        if (event.noteDisplaySingeLine().isNotEmpty()) {
                            times += " · ${event.noteDisplaySingeLine()}"
                        }

                        if (event.location?.locationText()?.isNotEmpty() == true) {
                            times += " · ${event.location?.locationText()}"
                        }

                        // The point view is flagged for event-type entries, then colored and given
                        // the abbreviation; it is looked up as nullable and asserted here with !!.
                        getIcon()!!.setEvent(event.eventType == EventType.event)
                        getIcon()!!.setColor(event.color)
                        getIcon()!!.setAbbreviation(event.abbreviation)
                        getText().text = event.title
                        getText2().text = times

                        // All-day events leave the third label empty instead of showing a working
                        // duration.
                        getText3().text = if (event.allDay) {
                            ""
                        } else {
                            event.workingDurationText(requireContext())
                        }

                        holder.itemView.setBackgroundColor(
                            ViewUtil.getStyledColor(
                                R.attr.backgroundEdit,
                                requireContext()
                            )
                        )

                        // Reloads the event before opening it. External events are looked up by
                        // uuid; if the result is an external recurrence instance, the mapping for
                        // this day supplies the event plus the instance start and end days. Local
                        // recurrence instances use their own start and end days, and the event is
                        // reloaded by id. If no event comes back, only a log line is written.
                        holder.itemView.setOnClickListener {
                            var openedEvent: Event? = null
                            var recurrenceDay: CalendarDay? = null
                            var recurrenceEndDay: CalendarDay? = null
                            if (event.isExternalEvent) {
                                runBlocking {
                                    var doubleEvent = androidCalendarRepository.findById(event.uuid)

                                    if (doubleEvent != null && doubleEvent.asEvent().isExternalRecurrenceInstance()) {
                                        androidCalendarRepository.mapExternalEventToRecurrenceForDay(day, doubleEvent.asEvent())?.let {
                                            doubleEvent =
                                                it.first
                                            recurrenceDay = it.second
                                            recurrenceEndDay = it.third
                                        }
                                    }

                                    openedEvent = doubleEvent?.asEvent()
                                }
                            } else {
                                if (event.isRecurrenceInstance()) {
                                    recurrenceDay = event.startDay
                                    recurrenceEndDay = event.endDay
                                }

                                openedEvent = runBlocking {
                                    calendarRepository.findById(event.id)
                                }
                            }

                            openedEvent?.let { showEvent ->
                                EventCardFragment(showEvent).apply {
                                    sourceDay = this@DaySelectionFragment.day
                                    recurringInstanceStartDay = recurrenceDay
                                    recurringInstanceEndDay = recurrenceEndDay
                                    (this@DaySelectionFragment.activity as TabbarActivity).showCard(this)
                                }
                            } ?: run {
                                Log.d("cant open event ${event.uuid} - user deleted?")
                            }
                        }
                    }
                }
            }
        }

        /**
         * These numbers must match the ones onCreateViewHolder switches on.
         */
        override fun getItemViewType(position: Int): Int {
            return when (adapterElements[position]) {
                DaySelectionElement.BannerAd -> { 1 }
                is DaySelectionElement.Shift -> { 0 }
                is DaySelectionElement.HolidayText -> {
                    2
                }
                DaySelectionElement.Buttons -> {
                    3
                }
            }
        }


        inner class DaySelectionHolidayHolder(itemView: View) :
            ViewHolder(itemView) {
            private val text: TextView = itemView.findViewById(R.id.day_selection_holiday_label)

            fun getText(): TextView {
                return text
            }
        }

        inner class DaySelectionButtonHolder(itemView: View) :
            ViewHolder(itemView) {
            private val button1: View
            private val button2: View

            /**
             * Both button icons are tinted once per holder, at creation, with the styled gray.
             */
            init {
                button1 = itemView.findViewById(R.id.day_selection_button_1)
                button2 = itemView.findViewById(R.id.day_selection_button_2)
                val iconColor = ViewUtil.getStyledColor(R.attr.textGrayEdit, requireContext())
                itemView.findViewById<ImageView>(R.id.day_selection_button_1_image)
                    .setColorFilter(iconColor)
                itemView.findViewById<ImageView>(R.id.day_selection_button_2_image)
                    .setColorFilter(iconColor)
            }

            fun getButton1(): View {
                return button1
            }

            fun getButton2(): View {
                return button2
            }
        }

        /**
         * No binding work: the banner cell is fully set up in onCreateViewHolder.
         */
        inner class DaySelectionBannerHolder(itemView: View) :
            ViewHolder(itemView)

        inner class DaySelectionItemHolder(itemView: View) :
            ViewHolder(itemView) {
            private val text: TextView = itemView.findViewById(R.id.day_selection_item_label)
            private val text2: TextView = itemView.findViewById(R.id.day_selection_item_label_2)
            private val text3: TextView = itemView.findViewById(R.id.day_selection_item_label_3)
            private val icon: PointView? = itemView.findViewById(R.id.day_selection_item_point_view)
            /**
             * Set on bind; the click listener reads the event captured in onBindViewHolder rather
             * than this field.
             */
            var event: Event? = null

            fun getText(): TextView {
                return text
            }
            fun getText2(): TextView {
                return text2
            }
            fun getText3(): TextView {
                return text3
            }
            fun getIcon(): PointView? {
                return icon
            }
        }

    }

}
