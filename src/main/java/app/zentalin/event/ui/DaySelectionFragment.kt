/*
 * Shows a popup list of one calendar day's shifts and events, with an optional ad row, a holiday
 * line and add buttons, that grows out of an arrow pointing at the tapped day. The view model's
 * uiState flow feeds entriesChanged, which rebuilds adapterElements and calls showBox, and showBox
 * sizes and places the box from arrowX, arrowY, boxX and expandToTop. Those fields and the
 * injected repositories must be set before the view is created, because onCreateView reads
 * expandToTop and the collector starts right away. hideView runs the reverse animation and reports
 * closing through DaySelectionCallback, while closeInPrograss blocks further list updates. Swiping
 * a row left deletes its event through the repository that event came from.
 */
package app.zentalin.event.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.R
import app.zentalin.calendar.domain.CalendarRepository
import app.zentalin.calendar.domain.models.accountNameLabel
import app.zentalin.common.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.extensions.inflate
import app.zentalin.common.extensions.launchLifecycleAwareJob
import app.zentalin.common.extensions.overlayTextWithColor
import app.zentalin.common.ui.base.BaseFragment
import app.zentalin.common.ui.components.ProBanner
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.calendarColor
import app.zentalin.common.utils.clipCorners
import app.zentalin.common.utils.isExternalEvent
import app.zentalin.common.utils.noteDisplaySingeLine
import app.zentalin.common.utils.nothing
import app.zentalin.common.utils.ownerColor
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.AndroidEventRepository
import app.zentalin.event.domain.EventRepository
import app.zentalin.event.domain.ZentalinEventRepository
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.isSharedCalendarEvent
import app.zentalin.event.domain.models.isShift
import app.zentalin.event.domain.models.timesTextFor
import app.zentalin.event.domain.models.workingDurationText
import app.zentalin.event.ui.detail.EventDetailFragment
import app.zentalin.main.di.AppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.shared.domain.models.locationText
import app.zentalin.templates.domain.TemplateRepository
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * includeAd is a second gate on the ad row: the row appears only when this is true and the UI
 * state's showAd is also true.
 */
class DaySelectionFragment(
    private val includeAd: Boolean,
    val day: CalendarDay
) : BaseFragment() {
    /**
     * Gets onDaySelectionWillClose before the close animation starts and onDaySelectionDidClose
     * after it ends. On a non-animated close, both are called back to back.
     */
    var callback: DaySelectionCallback? = null

    interface DaySelectionCallback {
        fun onDaySelectionWillClose()
        fun onDaySelectionDidClose()
    }

    /**
     * The factory builds the view model for this fragment's day, so the state collected in
     * onCreateView is scoped to that one day.
     */
    internal val viewModel: DaySelectionViewModel by viewModels {
        viewModelFactory {
            initializer {
                DaySelectionViewModel.Factory(appModuleInstance).create(day)
            }
        }
    }
    /**
     * These are filled by inject from onAttach. They are read when a row is tapped or swiped and
     * when an ad row is created, all of which happen after attach.
     */
    lateinit var shouldShowExternalAd: ShouldShowExternalAdUseCase
    lateinit var androidEventRepository: AndroidEventRepository
    lateinit var zentalinEventRepository: ZentalinEventRepository
    lateinit var calendarRepository: CalendarRepository
    lateinit var templateRepository: TemplateRepository

    private var listContainter: FrameLayout? = null
    /**
     * Must be set before onCreateView. When true the box is anchored to the bottom and grows
     * upward above the arrow; otherwise it hangs below the arrow and the bottom arrow is hidden.
     */
    var expandToTop = false

    /**
     * Position of the arrow tip in this fragment's view coordinates. An arrowX of -1 skips all
     * horizontal placement in showBox, and a boxX of -1 means the box is centred on the arrow
     * instead of placed at boxX.
     */
    var arrowX = 0f
    var arrowY = 0f
    var boxX = 0f

    lateinit var list: RecyclerView
    lateinit var topArrow: ImageView
    lateinit var bottomArrow: ImageView
    lateinit var backgroundShadow: View

    private var arrowHeight = 0
    /**
     * Set once the first layout pass has finished. Until then showBox returns early, because it
     * needs the real view width and height.
     */
    private var didInitalLayout = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(appModuleInstance)
    }

    fun inject(appModule: AppModule) {
        shouldShowExternalAd = appModule.appConfigModule.shouldShowExternalAd
        androidEventRepository = appModule.eventModule.androidEventRepository
        zentalinEventRepository = appModule.eventModule.zentalinEventRepository
        calendarRepository = appModule.calendarModule.calendarRepository
        templateRepository = appModule.templateModule.templateRepository
    }

    /**
     * Inflates the popup, sets up the list, anchors the box according to expandToTop, waits for
     * the first layout before showing it, and starts collecting UI state.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.day_selection_fragment, container, false)

        listContainter = v.findViewById(R.id.day_selection_list_container)
        listContainter?.clipCorners(requireContext().resources.getDimension(R.dimen.corner_radius_card_large))

        this.list = v.findViewById<RecyclerView>(R.id.day_selection_list)
        this.topArrow = v.findViewById<ImageView>(R.id.day_selection_fragment_arrow_up)
        this.bottomArrow = v.findViewById<ImageView>(R.id.day_selection_fragment_arrow_down)
        this.backgroundShadow = v.findViewById<View>(R.id.day_selection_background)

        arrowHeight = viewUtil().dpToPx(14f)

        topArrow.setColorFilter(ViewUtil.getStyledColor(R.attr.backgroundEdit, requireContext()))
        bottomArrow.setColorFilter(ViewUtil.getStyledColor(R.attr.backgroundEdit, requireContext()))

        list.layoutManager = LinearLayoutManager(requireContext())
        // Adds 5 dp above the first row and below the last row. boxHeight counts the same 10 dp
        // when it works out the content height.
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val pos = parent.getChildAdapterPosition(view)
                if (pos == 0) {
                    outRect.top = viewUtil().dpToPx(5)
                }

                if (pos == state.itemCount - 1) {
                    outRect.bottom = viewUtil().dpToPx(5)
                }
            }
        })
        list.adapter = DaySelectionAdapter()
        // Uses the lazy itemTouchHelper, so the swipe-to-delete callback is built on first use
        // here.
        itemTouchHelper.attachToRecyclerView(list)

        // A tap anywhere outside the list closes the popup with animation.
        v.setOnClickListener {
            hideView()
        }

        // holidayText is read before collection starts, so the first entriesChanged call can
        // already add the holiday row.
        holidayText = holidayUtil().getHolidaysString(day)

        // In upward mode the container's top constraint is removed and its bottom is tied to the
        // layout bottom. showBox then sets a bottom margin that lifts it to just above the arrow.
        if (expandToTop) {
            var set = ConstraintSet()
            val layout = v as ConstraintLayout
            set.clone(layout)
            set.clear(R.id.day_selection_list_container, ConstraintSet.TOP)
            set.connect(
                R.id.day_selection_list_container,
                ConstraintSet.BOTTOM,
                R.id.day_selection_layout,
                ConstraintSet.BOTTOM,
                0
            )
            set.applyTo(layout)
        } else {
            // In downward mode the top is tied to the layout top. The 10000 margin is replaced
            // when showBox sets topMargin to arrowY plus the arrow height.
            val set = ConstraintSet()
            val layout = v as ConstraintLayout
            set.clone(layout)
            set.clear(R.id.day_selection_list_container, ConstraintSet.TOP)
            set.connect(
                R.id.day_selection_list_container,
                ConstraintSet.TOP,
                R.id.day_selection_layout,
                ConstraintSet.TOP,
                10000
            )
            set.applyTo(layout)
        }

        v.waitForLayout {
            didInitalLayout = true
            showBox()
        }

        // Each emission is handled under uiUpdateMutex, so list rebuilds from successive states
        // never run at the same time.
        launchLifecycleAwareJob {
            viewModel.uiState.collect { state ->
                uiUpdateMutex.withLock {
                    entriesChanged(state.events, state.androidEvents, state.showAd, state.hasMultipleJobs)
                }
            }
        }
        return v
    }

    /**
     * Does nothing until the first layout has run, the fragment is visible and an activity is
     * attached, so early state emissions are simply applied later.
     */
    private fun showBox() {
        if (!didInitalLayout) return
        if (!isVisible) return
        if (activity == null) return

        val listContainter = listContainter ?: return

        // hideView shrinks the container to exactly 1 dp. When the box starts at that height, the
        // whole popup also fades in; otherwise only its height animates.
        val wasHiddenCompletly = listContainter.height == viewUtil().dpToPx(1f)
        val fadeUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
            val value = animation.animatedValue as Float
            view?.let { it.alpha = value }
        }

        // Only the arrow on the side facing the tapped day stays visible. In upward mode the
        // bottom margin is the distance from the view bottom to the arrow tip, plus the arrow
        // height.
        if (expandToTop) {
            topArrow.visibility = View.GONE
            (listContainter.layoutParams as ConstraintLayout.LayoutParams).bottomMargin =
                requireView().height - arrowY.toInt() + arrowHeight
        } else {
            bottomArrow.visibility = View.GONE
            (listContainter.layoutParams as ConstraintLayout.LayoutParams).topMargin = arrowY.toInt() + arrowHeight
        }

        val boxWidth = getBoxWidth()

        (listContainter.layoutParams).width = boxWidth
        // Assigning layoutParams back to itself makes the margins and width changed above take
        // effect.
        listContainter.layoutParams = listContainter.layoutParams

        val sideSpace = viewUtil().dpToPx(5f).toFloat()
        val totalWidth = requireView().width

        // Centring: arrowX - totalWidth/2 + (totalWidth - boxWidth)/2 comes down to arrowX -
        // boxWidth/2. For example, with totalWidth 1080, boxWidth 800, arrowX 100 and sideSpace
        // 15, the start is -300. It is clamped to 15 on the left, and 15 + 800 + 15 fits, so the
        // box sits at 15. With arrowX 1000 the start is 600, but 600 + 815 > 1080, so it becomes
        // 1080 - 800 - 15 = 265.
        if (arrowX != -1f) {
            val expectedBoxStartX = arrowX - totalWidth / 2
            var expectedBoxX = if (boxX == -1f) {
                expectedBoxStartX + (totalWidth - boxWidth) / 2
            } else {
                boxX
            }
            if (expectedBoxX < sideSpace) {
                expectedBoxX = sideSpace
            }
            if (expectedBoxX + boxWidth + sideSpace > totalWidth) {
                expectedBoxX = totalWidth - boxWidth - sideSpace
            }

            (listContainter.layoutParams as ConstraintLayout.LayoutParams).leftMargin = expectedBoxX.toInt()
            (topArrow.layoutParams as ConstraintLayout.LayoutParams).leftMargin =
                (arrowX - topArrow.width / 2).toInt()
            (bottomArrow.layoutParams as ConstraintLayout.LayoutParams).leftMargin =
                (arrowX - topArrow.width / 2).toInt()

        }
        // Resets the alphas to fully opaque. Any fade is done on the whole root view by
        // fadeUpdateListener, not on these children.
        topArrow.alpha = 1f
        bottomArrow.alpha = 1f
        backgroundShadow.alpha = 1f

        val fadeAnimator = ValueAnimator()
        fadeAnimator.setFloatValues(0f, 1f)
        fadeAnimator.addUpdateListener(fadeUpdateListener)

        // Animates from whatever height the box has now to the target height. Later calls from
        // entriesChanged therefore resize smoothly from the previous size instead of starting from
        // zero.
        val resizeAnimator = ValueAnimator.ofInt(listContainter.height, boxHeight())
        resizeAnimator.addUpdateListener {
            val v = it.animatedValue as Int
            listContainter.updateLayoutParams { height = v }
        }

        val set = AnimatorSet()
        if (wasHiddenCompletly) {
            set.playTogether(fadeAnimator, resizeAnimator)
        } else {
            set.playTogether(resizeAnimator)
        }

        set.interpolator = DecelerateInterpolator()
        set.duration = 200L
        set.start()
    }

    /**
     * Pass animated = false, or call before the view exists, to report closing at once without
     * animating.
     */
    fun hideView(animated: Boolean = true) {
        if (!animated || listContainter == null) {
            callback?.onDaySelectionWillClose()
            callback?.onDaySelectionDidClose()
            return
        }

        // From here until the animation ends, entriesChanged ignores new state, so the list is not
        // rebuilt or resized while it is collapsing.
        closeInPrograss = true

        val fadeUpdateListener = ValueAnimator.AnimatorUpdateListener { animation ->
            val value = animation.animatedValue as Float
            view?.let { it.alpha = value }
        }
        val fadeAnimator = ValueAnimator()
        fadeAnimator.setFloatValues(1f, 0f)
        fadeAnimator.addUpdateListener(fadeUpdateListener)

        // Collapses to 1 dp rather than 0. That is the exact height showBox recognises as fully
        // hidden when deciding whether to fade in.
        val resizeAnimator = ValueAnimator.ofInt(listContainter!!.measuredHeight, requireContext().viewUtil().dpToPx(1f))
        resizeAnimator.addUpdateListener {
            val v = it.animatedValue as Int
            listContainter!!.updateLayoutParams {
                height = v
            }
        }

        val set = AnimatorSet()

        set.playTogether(fadeAnimator, resizeAnimator)
        set.interpolator = AccelerateInterpolator()
        set.duration = 200L
        // The will-close callback fires before the animation starts. The did-close callback fires
        // only from onAnimationEnd.
        callback?.onDaySelectionWillClose()

        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                closeInPrograss = false
                callback?.onDaySelectionDidClose()
            }
        })
        set.start()
    }

    var closeInPrograss = false

    /**
     * Height is the lesser of what the rows need and the free space on the arrow's side. Rows
     * count 52 sp each, and an ad row 70 sp, plus 10 dp of list padding and 1 dp. For example, a
     * holiday row, three events and the buttons (5 × 52) plus an ad (70) need 330 sp plus 11 dp.
     */
    private fun boxHeight(): Int {
        val maxHeightFromElements = (
            viewUtil().spToPx(adapterElements.filter { it !is DaySelectionElement.BannerAd }.size * 52f) +
            viewUtil().spToPx(adapterElements.filter { it is DaySelectionElement.BannerAd }.size * 70f) +
            viewUtil().dpToPx(10f) +
            viewUtil().dpToPx(1f)).toFloat()

        // Upward: the space between the arrow and the bottom of the header and status bar,
        // allowing 5 dp of overlap. Downward: the space below the arrow, minus the navigation bar,
        // the tab bar and a 10 dp gap.
        val maxHeight = if (expandToTop) {
            val offset = requireContext().resources.getDimension(R.dimen.fragment_header_height)
                .toInt() + viewUtil().getStatusBarHeight()
            (arrowY - arrowHeight) - (offset - viewUtil().dpToPx(5f))
        } else {
            (requireView().height - arrowY - arrowHeight) - viewUtil().getNaviBarHeight(requireContext()) - viewUtil().getTabbarHeight() - viewUtil().dpToPx(
                10f
            )
        }

        // When every row fits, the overscroll glow is turned off. It is only enabled when the list
        // is cut off and can scroll.
        if (min(maxHeightFromElements, maxHeight) == maxHeightFromElements) {
            list.overScrollMode = View.OVER_SCROLL_NEVER
        } else {
            list.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS
        }

        return min(maxHeightFromElements, maxHeight).roundToInt()
    }

    /**
     * Width comes from the card size viewUtil reports for the whole view, plus 12 dp and minus 40
     * dp.
     */
    private fun getBoxWidth(): Int {
        val maxWidthFromElements = viewUtil().reportCardSizeForRect(
            Size(
                requireView().width,
                requireView().height
            )
        ).width + viewUtil().dpToPx(12f) - viewUtil().dpToPx(20f) * 2f
        return maxWidthFromElements.toInt()
    }

    private val itemTouchHelper by lazy {
        val background = ColorDrawable()
        // Only left swipes are enabled, and dragging to reorder is disabled by onMove returning
        // false.
        val simpleItemTouchCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false
            }

            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // only event rows can be swiped
                if (viewHolder !is DaySelectionAdapter.DaySelectionItemHolder) return 0
                return super.getSwipeDirs(recyclerView, viewHolder)
            }

            // The event comes from the holder's event field, which onBindViewHolder fills. The
            // delete runs in lifecycleScope, and adapterElements is left untouched here, so the
            // row only changes when entriesChanged next rebuilds the list.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val event = (viewHolder as? DaySelectionAdapter.DaySelectionItemHolder)?.event ?: return
                lifecycleScope.launch {
                    repositoryForEvent(event).deleteEvent(event)
                }
            }

            // Paints red behind the part of the row that has slid away. A left swipe gives a
            // negative dX, so with dX = -120 the rectangle covers the right-most 120 px of the
            // row.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                val itemView = viewHolder.itemView
                background.color = Color.RED
                background.setBounds(itemView.right + dX.toInt(), itemView.top, itemView.right, itemView.bottom)
                background.draw(c)
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }
        ItemTouchHelper(simpleItemTouchCallback)
    }

    /**
     * Row model in display order: optional ad, optional holiday text, the sorted events, then the
     * buttons row. Adapter positions index directly into this list.
     */
    var adapterElements: List<DaySelectionElement> = emptyList()
        private set
    private var hasMultipleJobs = false
    var holidayText: String = ""
        private set
    internal val uiUpdateMutex = Mutex()

    /**
     * Returns without changes while closing, when detached or when hidden. Shifts and other events
     * are merged and sorted by CalUtil, wrapped as Shift rows, and placed between the optional
     * ad/holiday rows and the closing buttons row.
     */
    internal fun entriesChanged(dayShifts: List<Event>, dayEvents: List<Event>, showAd: Boolean, hasMultipleJobs: Boolean) {
        if (closeInPrograss || context == null || !isVisible) return

        val allEventElements = mutableListOf<Event>()

        allEventElements.addAll(dayShifts)
        allEventElements.addAll(dayEvents)

        val sorted = CalUtil.get(requireContext()).sort(allEventElements).map {
            DaySelectionElement.Shift(it)
        }

        val elements = mutableListOf<DaySelectionElement>()
        if (includeAd && showAd) {
            elements.add(DaySelectionElement.BannerAd)
        }
        if (holidayText.isNotBlank()) {
            elements.add(DaySelectionElement.HolidayText(holidayText))
        }
        elements.addAll(sorted)
        elements.add(DaySelectionElement.Buttons)
        adapterElements = elements.toList()

        this.hasMultipleJobs = hasMultipleJobs

        // The whole list is reloaded because the element list is replaced outright. showBox then
        // animates the box to the height the new row count needs.
        list.adapter?.notifyDataSetChanged()
        showBox()
    }

    /**
     * Deletions must go to the repository the event came from. External events use
     * androidEventRepository; all others use zentalinEventRepository.
     */
    internal fun repositoryForEvent(event: Event): EventRepository {
        return if (event.isExternalEvent) {
            androidEventRepository
        } else {
            zentalinEventRepository
        }
    }


    /**
     * Row type is taken from adapterElements at each position: 0 for events, 1 for the ad, 2 for
     * holiday text and 3 for the buttons.
     */
    inner class DaySelectionAdapter :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return adapterElements.size
        }

        override fun getItemViewType(position: Int): Int {
            val element = adapterElements[position]
            return when (element) {
                DaySelectionElement.BannerAd -> 1 // ad
                is DaySelectionElement.Shift -> 0
                is DaySelectionElement.HolidayText -> 2
                DaySelectionElement.Buttons -> 3
            }
        }

        @SuppressLint("SetTextI18n")
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The first button adds a shift (template sheet or editor), the second a new event
            // for this day.
            if (holder is DaySelectionButtonHolder) {
                holder.button1.setOnClickListener {
                    lifecycleScope.launch {
                        showTemplateOrEditor()
                    }
                }

                holder.button2.setOnClickListener {
                    lifecycleScope.launch {
                        createEventFromDaySelection()
                    }
                }
            } else if (holder is DaySelectionHolidayHolder) {
                // The holiday row shows holidayText, not the HolidayText element's own value. Both
                // hold the same string in the lists built by entriesChanged.
                holder.text.setText(holidayText)
            } else if (holder is DaySelectionBannerHolder) {
                nothing
            } else if (holder is DaySelectionItemHolder) {
                // An event row whose element is not a Shift is left unbound.
                val element = adapterElements[position] as? DaySelectionElement.Shift ?: return
                val entry = element.event

                // Stores the event on the holder so the swipe callback can find it later.
                holder.event = entry

                // The subtitle is the times text, then at most one origin label, then the note and
                // the location, each joined by " · ". For a shared-calendar event with owner name
                // N and a note, it reads "times · N · note".
                val overlayText = SpannableStringBuilder()
                overlayText.append(entry.timesTextFor(day, requireContext()))

                // Label precedence: an external event shows its account label tinted with the
                // calendar colour. Otherwise a shared event with an owner shows the owner's name
                // tinted with the owner colour. Otherwise a shift shows its calendar name in grey,
                // but only when the user has more than one job.
                if (entry.isExternalEvent) {
                    entry.calendar.accountNameLabel(resources)?.let { label ->
                        val start = overlayText.length
                        overlayText.append(" · $label")
                        val end = overlayText.length
                        val color = ViewUtil.getStyledColor(R.attr.textColorEdit, requireContext()).overlayTextWithColor(entry.calendarColor())
                        overlayText.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } else if (entry.isSharedCalendarEvent() && entry.owner != null) {
                    val start = overlayText.length
                    overlayText.append(" · ${entry.owner!!.name}")
                    val end = overlayText.length
                    val color = ViewUtil.getStyledColor(R.attr.textColorEdit, requireContext()).overlayTextWithColor(entry.ownerColor())
                    overlayText.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                } else if (entry.isShift() && hasMultipleJobs) {
                    val start = overlayText.length
                    overlayText.append(" · ${entry.calendar.name}")
                    val end = overlayText.length
                    val color = ViewUtil.getStyledColor(R.attr.textGrayEdit, requireContext())
                    overlayText.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                if (entry.noteDisplaySingeLine().isNotEmpty()) {
                    overlayText.append(" · ${entry.noteDisplaySingeLine()}")
                }
                if (entry.location?.locationText()?.isNotEmpty() == true) {
                    overlayText.append(" · ${entry.location?.locationText()}")
                }

                holder.icon!!.setup(entry)

                holder.text.setText(entry.title)
                holder.text2.setText(overlayText)
                // All-day entries leave the duration column blank.
                if (entry.allDay) {
                    holder.text3.setText("")
                } else {
                    holder.text3.setText(entry.workingDurationText(requireContext()))
                }

                holder.itemView.setBackgroundColor(ViewUtil.getStyledColor(R.attr.backgroundEdit, requireContext()))
                // Loads the full event by uuid, blocking until the repository returns, before
                // opening the detail screen. External events are looked up without an owner id,
                // and own events with the calendar owner's id.
                holder.itemView.setOnClickListener {
                    var event: Event? = null
                    var recurenceInstanceStartDay: CalendarDay? = null
                    var recurenceInstanceEndDay: CalendarDay? = null

                    if (entry.isExternalEvent) {
                        runBlocking {
                            event = androidEventRepository.findEventByUuid(entry.uuid, null, entry.startDay)
                            // The instance's own start and end days are passed on only for
                            // recurrence instances. For other events they stay null.
                            if (entry.isRecurrenceInstance) {
                                recurenceInstanceStartDay = entry.startDay
                                recurenceInstanceEndDay = entry.endDay
                            }
                        }
                    } else {
                        if (entry.isRecurrenceInstance) {
                            recurenceInstanceStartDay = entry.startDay
                            recurenceInstanceEndDay = entry.endDay
                        }

                        event = runBlocking {
                            zentalinEventRepository.findEventByUuid(entry.uuid, entry.calendar.ownerUserId?.value, entry.startDay)
                        }
                    }

                    // A lookup that returns null only logs, and no screen is opened.
                    if (event != null) {
                        EventDetailFragment.showIn(
                            parentFragmentManager,
                            event!!,
                            day,
                            recurenceInstanceStartDay,
                            recurenceInstanceEndDay
                        )
                    } else {
                        Log.d("cant open event ${entry.uuid} - user deleted?")
                    }
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // The ad row always composes ProBanner. The external ad listener is attached only when
            // shouldShowExternalAd, checked synchronously here, returns true.
            return if (viewType == 1) {
                val bannerView = LayoutInflater.from(requireContext()).inflate(R.layout.day_selection_ad_banner_container, parent, false)
                val adComposeView = bannerView.findViewById<ComposeView>(R.id.daySelectionProBannerComposeContainer)
                adComposeView.setContent { ProBanner() }
                val adView = bannerView.findViewById<MaxAdView>(R.id.daySelectionExternalAdView)
                val showExternalAd = runBlocking { shouldShowExternalAd() }
                if (showExternalAd) {
                    // the pro banner stays visible until an external ad is loaded
                    adView.setListener(object : MaxAdViewAdListener {
                        override fun onAdLoaded(ad: MaxAd) {
                            adView.visibility = View.VISIBLE
                            adComposeView.visibility = View.GONE
                        }

                        // On a failed load the external ad view is hidden and the banner is shown
                        // again.
                        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
                            adView.visibility = View.GONE
                            adComposeView.visibility = View.VISIBLE
                        }

                        override fun onAdDisplayed(ad: MaxAd) {}

                        override fun onAdHidden(ad: MaxAd) {}

                        override fun onAdClicked(ad: MaxAd) {}

                        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}

                        override fun onAdExpanded(ad: MaxAd) {}

                        override fun onAdCollapsed(ad: MaxAd) {}
                    })
                }
                DaySelectionBannerHolder(bannerView)
            } else  {
                // Any type other than 1, 2 or 3 falls back to the event row layout and holder,
                // matching type 0 from getItemViewType.
                val id = when (viewType) {
                    2 -> R.layout.day_selection_holiday_cell
                    3 -> R.layout.day_selection_button_cell
                    else -> R.layout.day_selection_item_cell
                }
                val v = parent.inflate(id, false)
                when (viewType) {
                    2 -> DaySelectionHolidayHolder(v)
                    3 -> DaySelectionButtonHolder(v)
                    else -> DaySelectionItemHolder(v)
                }
            }
        }

        inner class DaySelectionBannerHolder(v: View) : RecyclerView.ViewHolder(v)

        inner class DaySelectionHolidayHolder(v: View) : RecyclerView.ViewHolder(v) {
            val text: TextView

            init {
                text = v.findViewById(R.id.day_selection_holiday_label)
            }
        }

        inner class DaySelectionButtonHolder(v: View) : RecyclerView.ViewHolder(v) {
            val button1: View
            val button2: View

            /**
             * Tints both button icons with the grey text colour from the current theme.
             */
            init {
                button1 = v.findViewById(R.id.day_selection_button_1)
                button2 = v.findViewById(R.id.day_selection_button_2)

                val color = ViewUtil.getStyledColor(R.attr.textGrayEdit, requireContext())
                v.findViewById<ImageView>(R.id.day_selection_button_1_image).setColorFilter(color)
                v.findViewById<ImageView>(R.id.day_selection_button_2_image).setColorFilter(color)
            }
        }

        /**
         * Holds the bound event for the swipe handler. icon is nullable, and onBindViewHolder
         * asserts it is present.
         */
        inner class DaySelectionItemHolder(v: View) : RecyclerView.ViewHolder(v) {

            var event: Event? = null

            val text: TextView
            val text2: TextView
            val text3: TextView
            val icon: PointView?

            init {
                this.text = v.findViewById<TextView>(R.id.day_selection_item_label)
                this.text2 = v.findViewById<TextView>(R.id.day_selection_item_label_2)
                this.text3 = v.findViewById<TextView>(R.id.day_selection_item_label_3)
                this.icon = v.findViewById<PointView>(R.id.day_selection_item_point_view)
            }
        }
    }
}
