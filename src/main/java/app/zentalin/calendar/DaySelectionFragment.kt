/*
 * Shows the events of one calendar day in a card that opens beside an arrow at a given screen
 * point, where the user can open, swipe-delete or add entries. Two observers feed the list: one on
 * the local `database` and one on the Android calendar `eventDatabase`. Each update runs
 * `entriesChanged`, which rebuilds `adapterElements`, refreshes `DaySelectionAdapter` and calls
 * `showBox`. `showBox` sizes and places the card, then animates it open. `hideView` collapses it
 * and tells `callback`. The caller must set `day`, `expandToTop` and the arrow fields before the
 * view is created, because `onCreateView` and the first layout read them.
 */
package app.zentalin.calendar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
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
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.zentalin.BaseFragment
import app.zentalin.ConfirmationDialog
import app.zentalin.ConfirmationDialogCallback
import app.zentalin.R
import app.zentalin.ShiftTypeFragment
import app.zentalin.TabbarActivity
import app.zentalin.appconfig.domain.ShouldShowAdsUseCase
import app.zentalin.appconfig.domain.ShouldShowExternalAdUseCase
import app.zentalin.db.AndroidCalendarDatabase
import app.zentalin.db.BaseDatabase
import app.zentalin.db.Database
import app.zentalin.db.DatabaseObserver
import app.zentalin.db.Event
import app.zentalin.db.EventAndroidCalendar
import app.zentalin.db.EventDatabase
import app.zentalin.db.EventType
import app.zentalin.db.RealmDatabase
import app.zentalin.db.RecurringEvent
import app.zentalin.db.locationText
import app.zentalin.db.timesTextFor
import app.zentalin.db.workingDurationText
import app.zentalin.di.AppModule
import app.zentalin.inflate
import app.zentalin.model.CalendarDay
import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.clipCorners
import app.zentalin.util.isExternalEvent
import app.zentalin.util.nothing
import app.zentalin.util.noteDisplaySingeLine
import app.zentalin.util.viewUtil
import app.zentalin.view.PointView

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.collectLatest

import kotlin.math.min
import kotlin.math.roundToInt

/**
 * `includeAd` is a hard gate: the banner row is added only when it is true and the `shouldShowAds`
 * flow also reports true. The fragment lays out its card from caller-supplied arrow coordinates
 * and reports closing through `callback`.
 */
class DaySelectionFragment(private val includeAd: Boolean) :
    BaseFragment() {
    /**
     * Gets `onDaySelectionWillClose` before the close animation starts and
     * `onDaySelectionDidClose` after it ends. Without animation, it gets both at once.
     */
    var callback: DaySelectionCallback? = null
    /**
     * The day whose entries are listed. It must be set before `onCreateView`, because the
     * observers, the holiday text and new events all use it.
     */
    var day: CalendarDay = CalendarDay()
    lateinit var database: Database
    /**
     * Rounded container that holds the list. `showBox` and `hideView` change its margins, width
     * and height directly.
     */
    private var listContainter: FrameLayout? = null
    /**
     * Observer handles are kept so `removeDayObserver` can unregister them, and are null while
     * nothing is registered.
     */
    private var databaseObserver: DatabaseObserver? = null

    lateinit var backgroundShadow: View
    lateinit var topArrow: ImageView
    lateinit var bottomArrow: ImageView
    lateinit var list: RecyclerView
    /**
     * `showBox` does nothing until both flags are true: `didInitalLayout` after the first layout
     * pass, and `didInitalLoad` after the first `database` callback. The `eventDatabase` callback
     * does not set the load flag.
     */
    private var didInitalLayout: Boolean = false
    private var didInitalLoad: Boolean = false

    /**
     * True while the close animation runs. `entriesChanged` ignores updates during that time, and
     * the event card callback does not re-register observers.
     */
    var closeInPrograss: Boolean = false

    /**
     * `arrowX` and `arrowY` are in this fragment's view coordinates. An `arrowX` of -1 skips
     * horizontal placement of the box and arrows.
     */
    var arrowX: Float = 0f
    var arrowY: Float = 0f
    /**
     * When -1, the box is placed from `arrowX` and its own width. Otherwise this value is the
     * box's left edge before clamping.
     */
    var boxX: Float = 0f
    private var arrowHeight: Int = 0
    /**
     * Chooses whether the card grows upward and ends above `arrowY`, or grows downward and starts
     * below it. It is read in `onCreateView`, so it must be set first.
     */
    var expandToTop: Boolean = false

    /**
     * Rows in display order, rebuilt only by `entriesChanged`. The adapter and `boxHeight` both
     * read it.
     */
    var adapterElements: List<DaySelectionElement> = emptyList()
        private set

    /**
     * Last lists delivered by the two observers. They are merged and sorted on every change.
     */
    private var dayShifts: List<Event> = emptyList()
    private var dayEvents: List<Event> = emptyList()

    private var eventObserver: DatabaseObserver? = null
    lateinit var eventDatabase: EventDatabase
    /**
     * Computed once in `onCreateView` from `day`. When blank, no holiday row is shown.
     */
    var holidayText: String = ""
        private set


    /**
     * `inject` must run here, before `onCreateView` collects `shouldShowAds`, or that lateinit
     * field would be read unset.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(app.zentalin.di.appModuleInstance)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // A new `RealmDatabase` is created per view and closed in `onDestroyView`.
        database = RealmDatabase(requireContext())
        eventDatabase = AndroidCalendarDatabase.get(requireContext())

        val fragmentView = inflater.inflate(R.layout.day_selection_fragment, container, false)
        listContainter = fragmentView.findViewById(R.id.day_selection_list_container)

        // Clips the container to the large card corner radius so the list rows are cut at the
        // rounded edges.
        listContainter?.clipCorners(
            requireContext().resources.getDimension(R.dimen.corner_radius_card_large)
        )

        list = fragmentView.findViewById(R.id.day_selection_list)
        topArrow = fragmentView.findViewById(R.id.day_selection_fragment_arrow_up)
        bottomArrow = fragmentView.findViewById(R.id.day_selection_fragment_arrow_down)
        backgroundShadow = fragmentView.findViewById(R.id.day_selection_background)
        // Arrow height in pixels. It offsets the box from `arrowY` in `showBox` and is subtracted
        // from the available height in `boxHeight`.
        arrowHeight = viewUtil().dpToPx(14f)

        // Both arrows are tinted with the same `backgroundEdit` colour used for the item rows, so
        // they match the card.
        topArrow.setColorFilter(ViewUtil.getStyledColor(R.attr.backgroundEdit, requireContext()))
        bottomArrow.setColorFilter(ViewUtil.getStyledColor(R.attr.backgroundEdit, requireContext()))

        val lm = LinearLayoutManager(requireContext())
        list.layoutManager = lm
        // Adds 5dp above the first row and below the last row only. With a single row, it gets
        // both.
        list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                val adapterPosition = parent.getChildAdapterPosition(view)
                if (adapterPosition == 0)
                    outRect.top = viewUtil().dpToPx(5)
                if (adapterPosition == state.itemCount - 1)
                    outRect.bottom = viewUtil().dpToPx(5)
            }
        })
        list.adapter = DaySelectionAdapter()
        // Attaches swipe-to-delete. The callback limits swiping to event rows.
        itemTouchHelper.attachToRecyclerView(list)

        // A tap anywhere outside the list lands on the root view and closes the card with
        // animation.
        fragmentView.setOnClickListener {
            hideView(true)
        }

        holidayText = holidayUtil().getHolidaysString(day)

        // Both branches drop the container's top constraint. Upward mode then anchors its bottom
        // to the layout's bottom, so `showBox` positions it with `bottomMargin`. Downward mode
        // re-anchors its top, so `showBox` positions it with `topMargin`.
        if (this.expandToTop) {
            val constraint1 = ConstraintSet()
            constraint1.clone(fragmentView as ConstraintLayout)
            constraint1.clear(R.id.day_selection_list_container, ConstraintSet.TOP)
            constraint1.connect(
                R.id.day_selection_list_container,
                ConstraintSet.BOTTOM,
                R.id.day_selection_layout,
                ConstraintSet.BOTTOM,
                0
            )
            constraint1.applyTo(fragmentView)

        } else {
            val constraint1 = ConstraintSet()
            constraint1.clone(fragmentView as ConstraintLayout)
            constraint1.clear(R.id.day_selection_list_container, ConstraintSet.TOP)
            constraint1.connect(
                R.id.day_selection_list_container,
                ConstraintSet.TOP,
                R.id.day_selection_layout,
                ConstraintSet.TOP,
                10000
            )
            constraint1.applyTo(fragmentView)
        }

        // The first `showBox` needs measured sizes for `requireView().width` and `height`, so it
        // waits for layout and sets the flag first.
        fragmentView.waitForLayout {
            didInitalLayout = true
            showBox()
        }

        // Registers both day observers. Their callbacks may arrive before or after the layout flag
        // is set; `showBox` waits for both either way.
        observeDay()

        // Collected in the view lifecycle scope, so collection ends with the view. Each new value
        // rebuilds the rows so the banner is added or removed.
        viewLifecycleOwner.lifecycleScope.launch {
            shouldShowAds.observe().collectLatest {
                showAd = it
                entriesChanged()
            }
        }

        return fragmentView
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Observers are unregistered before `database.close()`, because `removeObserver` goes
        // through the same database object.
        removeDayObserver()

        database.close()
    }

    /**
     * Safe to call more than once: each handle is unregistered only when non-null and then
     * cleared. The "add event" button calls it before creating an event.
     */
    fun removeDayObserver() {
        if (databaseObserver != null) {
            this.database.removeObserver(this.databaseObserver!!)
            Log.d("removeDayObserver $day")
            this.databaseObserver = null
        }

        if (eventObserver != null) {
            this.eventDatabase.removeObserver(this.eventObserver!!)
            this.eventObserver = null
        }
    }

    /**
     * Stores the returned handles, overwriting any previous ones, so callers run
     * `removeDayObserver` first when re-observing.
     */
    fun observeDay() {
        eventObserver = eventDatabase.registerDayObserver(day) { entries: List<Event> ->
            dayEvents = entries
            entriesChanged()
        }
        // Only this callback marks the first load done. Until it fires, `showBox` stays collapsed
        // even if calendar events have already arrived.
        databaseObserver = database.registerDayObserver(day) { entries: List<Event> ->
            didInitalLoad = true
            dayShifts = entries
            entriesChanged()
        }
    }

    /**
     * Latest value from `shouldShowAds`. It is combined with `includeAd` in `entriesChanged`.
     */
    private var showAd = false

    lateinit var shouldShowAds: ShouldShowAdsUseCase

    lateinit var shouldShowExternalAd: ShouldShowExternalAdUseCase

    /**
     * Merges the shift list and the calendar event list, sorts them with `CalUtil`, and wraps each
     * event as a `Shift` row. The final order is: optional banner, optional holiday text, sorted
     * events, and always a final `Buttons` row. So the list never has fewer than one row, even for
     * an empty day.
     */
    internal fun entriesChanged() {
        // Skips updates while closing, when detached, or when hidden, so the close animation is
        // not disturbed by a resize.
        if (closeInPrograss) return
        if (context == null) return
        if (!isVisible) return
        val entries = mutableListOf<Event>()
        entries.addAll(dayShifts)
        entries.addAll(dayEvents)

        val tmp: MutableList<DaySelectionElement> = mutableListOf()

        // Sorting runs on the combined list, so shifts and calendar events are interleaved in
        // `CalUtil` order rather than grouped by source.
        CalUtil.get(requireContext()).sort(entries).forEach {
            tmp.add(DaySelectionElement.Shift(it))
        }

        val list = mutableListOf<DaySelectionElement>()
        if (includeAd && showAd) {
            list.add(DaySelectionElement.BannerAd)
        }
        if (holidayText.isNotBlank()) {
            list.add(DaySelectionElement.HolidayText(holidayText))
        }
        list.addAll(tmp)
        // The buttons row is appended unconditionally, so the add actions stay reachable even when
        // the day is empty.
        list.add(DaySelectionElement.Buttons)

        this.adapterElements = list.toList()

        // A full refresh is used, so every row is rebound; this also resets any row left offset by
        // a swipe.
        this.list.adapter?.notifyDataSetChanged()

        // Resizes the card to the new row count. `showBox` returns early when the height would not
        // change.
        showBox()

    }


    /**
     * Sets the vertical margin from `arrowY` and the width from `getBoxWidth`, clamps the
     * horizontal position, then animates the container height from its current value to
     * `boxHeight()` over 200 ms. The whole view fades in only when starting from the collapsed 1dp
     * state.
     */
    private fun showBox() {
        // Returns early until layout and first load are done, when the height already matches, or
        // when the fragment is detached or hidden.
        if (!didInitalLayout || !didInitalLoad) return
        if (listContainter == null ||
            boxHeight() == listContainter!!.height ||
            !this.isVisible || activity == null
        ) return

        // 1dp is the collapsed height that `hideView` animates to. At that height the open is
        // treated as a first appearance and also fades the view in.
        val shouldAnimation = listContainter!!.height == viewUtil().dpToPx(1f)

        val padding = viewUtil().dpToPx(5f).toFloat()
        // Only the arrow on the side facing the anchor point stays visible: the top arrow is
        // hidden when growing upward, the bottom one otherwise.
        if (expandToTop) {
            topArrow.visibility = View.GONE
            val layoutParams = listContainter!!.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.bottomMargin = requireView().height - this.arrowY.toInt() + arrowHeight
        } else {
            bottomArrow.visibility = View.GONE
            val layoutParams = listContainter!!.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = this.arrowY.toInt() + arrowHeight
        }

        val width = getBoxWidth()
        val layoutParams2 = listContainter!!.layoutParams
        layoutParams2.width = width
        listContainter!!.layoutParams = layoutParams2

        // Example with view width 1000, box width 800, `arrowX` 300, `boxX` -1: `left` = 300 - 500
        // + 100 = -100, clamped up to the 5dp padding. With `arrowX` 900, `left` = 500, and 500 +
        // 800 + padding exceeds 1000, so `left` becomes 1000 - 800 - padding.
        val maxWidth = requireView().width
        if (arrowX != -1f) {
            var left = arrowX - (maxWidth / 2)
            if (boxX == -1f)
                left += (maxWidth - width) / 2
            else
                left = boxX

            // Both clamps keep the box at least `padding` from each side of the view, as long as
            // the box is narrower than the view.
            if (left < padding) left = padding // minimum offset
            if (left + width + padding > maxWidth) left = maxWidth - width - padding

            val layoutParams = listContainter!!.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.leftMargin = left.toInt()


            // Centres both arrows horizontally on `arrowX`. Only the visible arrow shows it.
            val arrowLeft =
                (arrowX - topArrow.width / 2).toInt()

            (topArrow.layoutParams as ConstraintLayout.LayoutParams).leftMargin = arrowLeft
            (bottomArrow.layoutParams as ConstraintLayout.LayoutParams).leftMargin = arrowLeft


        }

        topArrow.alpha = 1f
        bottomArrow.alpha = 1f
        backgroundShadow.alpha = 1f

        // Drives the alpha of the whole fragment view, including shadow and arrows, not just the
        // list.
        val alphaAnimator = ValueAnimator()
        alphaAnimator.setFloatValues(0f, 1f)
        alphaAnimator.addUpdateListener { animation ->
            view?.alpha = animation.animatedValue as Float
        }

        // Starts from the current height, so a later content change grows or shrinks the open card
        // smoothly instead of restarting from collapsed.
        val heightAnimator = ValueAnimator.ofInt(listContainter!!.height, this.boxHeight())
        heightAnimator.addUpdateListener {
            val set = it.animatedValue as Int
            listContainter!!.layoutParams = listContainter!!.layoutParams.apply {
                height = set

            }
        }

        val animationSet = AnimatorSet()
        // When the card is already open, only the height animates, so the view does not flash back
        // to transparent.
        if (shouldAnimation) {
            animationSet.playTogether(alphaAnimator, heightAnimator)
        } else {
            animationSet.playTogether(heightAnimator)
        }

        animationSet.interpolator = DecelerateInterpolator()
        animationSet.duration = 200
        animationSet.start()
    }

    /**
     * Takes the card width `viewUtil` reports for the fragment's size, adds 12dp, then subtracts
     * 20dp for each side.
     */
    private fun getBoxWidth(): Int {
        return (viewUtil().reportCardSizeForRect(
            Size(
                requireView().width,
                requireView().height
            )
        ).width + viewUtil().dpToPx(12f).toFloat() - viewUtil().dpToPx(20f) * 2F).toInt()
    }

    /**
     * Without animation, or before the container exists, both callbacks fire immediately and the
     * view is left as is.
     */
    fun hideView(animated: Boolean) {
        // Both close callbacks are called here in will-then-did order.
        if (!animated || listContainter == null) {
            callback?.onDaySelectionWillClose()
            callback?.onDaySelectionDidClose()
            return
        }


        // Set before the animation so that observer updates arriving during the close do not call
        // `showBox` and reopen the card.
        closeInPrograss = true

        val alphaAnimator = ValueAnimator()
        alphaAnimator.setFloatValues(1f, 0f)
        alphaAnimator.addUpdateListener { animation -> view?.alpha = animation.animatedValue as Float }

        // Collapses to the same 1dp height that `showBox` treats as the collapsed starting state,
        // while fading the whole view out.
        val heightAnimator =
            ValueAnimator.ofInt(listContainter!!.measuredHeight, requireContext().viewUtil().dpToPx(1f))
        heightAnimator.addUpdateListener {
            val set = it.animatedValue as Int
            listContainter!!.layoutParams = listContainter!!.layoutParams.apply {
                height = set
            }
        }
        val animationSet = AnimatorSet()
        animationSet.playTogether(alphaAnimator, heightAnimator)
        animationSet.interpolator = AccelerateInterpolator()
        animationSet.duration = 200
        // `onDaySelectionWillClose` fires before the animation starts; `onDaySelectionDidClose`
        // fires from `onAnimationEnd`, where the closing flag is also cleared.
        callback?.onDaySelectionWillClose()
        animationSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                closeInPrograss = false
                callback?.onDaySelectionDidClose()
            }
        })
        animationSet.start()
    }

    /**
     * Content height is 10dp + 52sp per non-banner row + 70sp per banner row + 1dp, then capped by
     * the room between the arrow and the screen edge. Example: holiday, two events and buttons
     * with no banner gives 10dp + 208sp + 1dp. As a side effect, it sets the list's overscroll
     * mode.
     */
    private fun boxHeight(): Int {
        // The banner row is counted apart because it uses a taller fixed row height than the other
        // row types.
        val elementCount = adapterElements.count { it !is DaySelectionElement.BannerAd }
        val adElementCount = adapterElements.count { it is DaySelectionElement.BannerAd }
        val contentHeight =
            (viewUtil().dpToPx(10f) + viewUtil().spToPx(elementCount * 52f) + viewUtil().spToPx(adElementCount * 70f) + viewUtil().dpToPx(
                1f
            )).toFloat()
        // Growing upward, the limit is the space from `arrowY` minus the arrow, down to below the
        // status bar and fragment header. Growing downward, it is the space below the arrow minus
        // the navigation bar, tab bar and 10dp.
        var maxValue = contentHeight

        if (expandToTop) {
            val fragmentHeaderHeight =
                requireContext().resources.getDimension(R.dimen.fragment_header_height).toInt()
            val heightMinusFragmentHeader =
                viewUtil().getStatusBarHeight() + fragmentHeaderHeight - viewUtil().dpToPx(5f)
            val availableHeight: Float = arrowY - arrowHeight - heightMinusFragmentHeader
            maxValue = min(maxValue, availableHeight)
        } else {
            val availableHeight = requireView().height - arrowY - arrowHeight
            val buffer = (viewUtil().getNaviBarHeight(requireContext()) +
                    viewUtil().getTabbarHeight() + viewUtil().dpToPx(10f)).toFloat()
            maxValue = min(maxValue, availableHeight - buffer)
        }

        // Overscroll is turned off only when the full content fits, meaning no cap was applied. A
        // capped list scrolls and keeps the overscroll effect.
        if (maxValue == contentHeight) {
            list.overScrollMode = View.OVER_SCROLL_NEVER
        } else {
            list.overScrollMode = View.OVER_SCROLL_IF_CONTENT_SCROLLS

        }

        return maxValue.roundToInt()
    }

    /**
     * Built lazily on first use in `onCreateView`. The single `swipeBackground` drawable is reused
     * for every swipe drawn.
     */
    val itemTouchHelper by lazy {
        val swipeBackground = ColorDrawable()
        val callback = object :
            ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {
            // Overrides the constructor's directions: only event rows can move, and only toward
            // START. Banner, holiday and button rows cannot be swiped.
            override fun getMovementFlags(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder
            ): Int {
                return makeMovementFlags(
                    0,
                    if (viewHolder is DaySelectionAdapter.DaySelectionItemHolder) ItemTouchHelper.START else 0
                ) // Only shift items can be swiped
            }

            // Drag reordering is not supported, so moves are always refused.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                return false;
            }


            // Does not delete straight away. It shows a `ConfirmationDialog`, and the swiped row
            // stays offset until one of the dialog callbacks refreshes the list.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

                val dialogCard = ConfirmationDialog()
                (activity as TabbarActivity?)!!.showCard(dialogCard)
                dialogCard.confirmButtonText = getString(R.string.Delete)
                dialogCard.callback = object : ConfirmationDialogCallback {
                    override fun onConfirmButtonClick() {
                        val holder =
                            viewHolder as DaySelectionAdapter.DaySelectionItemHolder
                        // External calendar events are deleted through `eventDatabase`, all others
                        // through the local `database`. The observers then deliver the updated
                        // list.
                        holder.event?.let {
                            if (it.isExternalEvent()) {
                                eventDatabase.deleteEvent(it)
                            } else {
                                database.deleteEvent(it)
                            }
                        }

                        // Full refresh rebinds the swiped row, bringing it back in view.
                        list.adapter?.notifyDataSetChanged()
                    }

                    // On cancel, the same refresh restores the swiped row without deleting
                    // anything.
                    override fun onCloseView() {
                        list.adapter?.notifyDataSetChanged()
                    }
                }

            }

            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                // Custom drawing applies only during a swipe. Other action states go straight to
                // the default drawing at the end.
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    val itemHeight = itemView.bottom - itemView.top
                    // A swipe that has settled back at zero offset clears the strip to the right
                    // of the row and skips the delete label, so no label is left behind.
                    val isCanceled = dX == 0f && !isCurrentlyActive
                    if (isCanceled) {
                        val clearPaint = Paint()
                        clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                        c.drawRect(
                            itemView.right + dX,
                            itemView.top.toFloat(),
                            itemView.right.toFloat(),
                            itemView.bottom.toFloat(),
                            clearPaint
                        )
                        super.onChildDraw(
                            c,
                            recyclerView,
                            viewHolder,
                            dX,
                            dY,
                            actionState,
                            isCurrentlyActive
                        )
                        return
                    }

                    val text = getString(R.string.Delete)
                    // The coloured background runs from the row's right edge back to the swiped
                    // offset, and never past the left edge. Example: left 0, right 1000, dX -300
                    // gives start 700.
                    if (dX < 0) {
                        var start = itemView.right + dX.toInt(); if (itemView.left > start) start = itemView.left
                        val color = requireContext().getColor(R.color.button_delete)
                        swipeBackground.color = color
                        swipeBackground.setBounds(start, itemView.top, itemView.right, itemView.bottom)
                    }
                    // Drawn even when `dX` is not negative, using the bounds last set on this
                    // shared drawable.
                    swipeBackground.draw(c)

                    val paint = TextPaint()
                    paint.color = Color.WHITE
                    paint.isAntiAlias = true
                    paint.textSize = viewUtil().spToPx(15f).toFloat()

                    val textWidth = paint.measureText(text)

                    // baseline offset that vertically centers the text in the row
                    val textTop: Float =
                        (itemHeight / 2 - (paint.descent() + paint.ascent()) / 2)
                    // The centred baseline is relative to the row, so the row's top is added to
                    // get canvas coordinates.
                    var y = textTop
                    y += itemView.top
                    // The label sits 15dp in from the side being uncovered: the right edge for a
                    // START swipe with negative `dX`, otherwise the left edge.
                    if (dX < 0) {
                        val x =
                            itemView.right - textWidth - viewUtil().dpToPx(15f)
                        c.drawText(text, x, y, paint)
                    } else {
                        c.drawText(
                            text,
                            itemView.left.toFloat() + viewUtil().dpToPx(15f),
                            y,
                            paint
                        )
                    }
                }

                // The default drawing runs after the background and label, so the row's own view
                // is drawn on top of them.
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }

        }

        ItemTouchHelper(callback)
    }

    /**
     * Close notifications from `hideView`. With animation, "will" comes before the animation
     * starts and "did" after it ends; without animation, both come at once.
     */
    interface DaySelectionCallback {
        fun onDaySelectionDidClose()
        fun onDaySelectionWillClose()
    }

    /**
     * Inner class so it can read `adapterElements`, `day`, `holidayText` and both databases
     * directly. View types match `getItemViewType`: 0 event, 1 banner, 2 holiday, 3 buttons.
     */
    inner class DaySelectionAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            // Unknown view types fall back to an event row holder.
            return when (viewType) {
                0 -> DaySelectionItemHolder(
                    parent.inflate(
                        R.layout.day_selection_item_cell,
                        false
                    )
                )

                // Each banner holder holds a Compose banner and a `MaxAdView`. When the external
                // ad is enabled, a loaded ad shows the `MaxAdView` and hides the Compose banner,
                // and a failed load does the reverse.
                1 -> {
                    val adView = LayoutInflater.from(requireContext()).inflate(R.layout.day_selection_ad_banner_container, parent, false)

                    val composeView = adView.findViewById<ComposeView>(R.id.daySelectionProBannerComposeContainer)
                    composeView.setContent {
                        DaySelectionFragmentBannerAd()
                    }

                    val externalAdView = adView.findViewById<MaxAdView>(R.id.daySelectionExternalAdView)
                    // The external-ad decision is read once, synchronously, when the holder is
                    // created. It is not re-checked on rebinding.
                    val showExternalAd = runBlocking {
                        shouldShowExternalAd()
                    }

                    if (showExternalAd) {
                        externalAdView.setListener(object : MaxAdViewAdListener {
                            override fun onAdExpanded(p0: MaxAd) {

                            }

                            override fun onAdCollapsed(p0: MaxAd) {

                            }

                            // Only the load success and load failure callbacks change visibility;
                            // the other listener methods are left empty.
                            override fun onAdLoaded(p0: MaxAd) {
                                externalAdView.setVisibility(View.VISIBLE)
                                composeView.setVisibility(View.GONE)
                            }

                            override fun onAdDisplayed(p0: MaxAd) {

                            }

                            override fun onAdHidden(p0: MaxAd) {

                            }

                            override fun onAdClicked(p0: MaxAd) {

                            }

                            override fun onAdLoadFailed(p0: String, p1: MaxError) {
                                externalAdView.setVisibility(View.GONE)
                                composeView.setVisibility(View.VISIBLE)
                            }

                            override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {

                            }

                        })

                        externalAdView.loadAd()
                    }

                    DaySelectionBannerHolder(adView)
                }

                // Type 3 must match the value `getItemViewType` returns for `Buttons`.
                3 -> {
                    val view = parent.inflate(R.layout.day_selection_button_cell, false)
                    DaySelectionButtonHolder(view)
                }

                2 -> {
                    val view = parent.inflate(R.layout.day_selection_holiday_cell, false)
                    DaySelectionHolidayHolder(view)
                }

                else -> {
                    val view = parent.inflate(R.layout.day_selection_item_cell, false)
                    DaySelectionItemHolder(view)
                }
            }
        }

        /**
         * Always at least 1, because `entriesChanged` always appends the buttons row.
         */
        override fun getItemCount(): Int {
            return adapterElements.size
        }

        /**
         * Dispatches on holder class, not position. Only event rows read
         * `adapterElements[adapterPosition]`, and they return early if that element is not a
         * `Shift`.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, adapterPosition: Int) {
            if (holder is DaySelectionButtonHolder) {
                // The first button opens `ShiftTypeFragment` for this day with icons hidden.
                holder.button1.setOnClickListener {
                    val fragment = ShiftTypeFragment()
                    fragment.day = day
                    fragment.hideIcons = true
                    (activity as TabbarActivity?)!!.showCard(fragment)
                }
                // The second button creates an untitled event on `day` and opens it in
                // `EventCardFragment`. Observers are removed first, so the new entry does not
                // rebuild this list while the card opens. `onFinishedOpening` re-registers them
                // only if this fragment is still visible and not closing.
                holder.button2.setOnClickListener { view ->
                    removeDayObserver()

                    val defaultEventCalendar = eventDatabase.defaultEventCalendar()
                    // If a default Android calendar exists, the event goes there and that calendar
                    // is marked active. Otherwise it goes to Realm and calendarSkipZentalin is
                    // cleared.
                    val database: BaseDatabase =
                        if (defaultEventCalendar != null) {
                            preferences().addCalendarActiveIds(setOf(defaultEventCalendar.id), true)
                            eventDatabase
                        } else {
                            if (preferences().calendarSkipZentalin) {
                                preferences().calendarSkipZentalin = false
                            }
                            this@DaySelectionFragment.database
                        }
                    // The start is a `TimeInterval` plus 10 hours and the end is 30 minutes later,
                    // with the same start and end day.
                    val event = database.createEvent(
                        getString(R.string.Untitled),
                        TimeInterval().addHours(10),
                        TimeInterval().addHours(10).addMinutes(30),
                        day,
                        day
                    )
                    // The `!!` assumes `createEvent` returned an event; a null result throws here.
                    val fragment = EventCardFragment(event!!)
                    val thisFragment = this@DaySelectionFragment

                    // Observing resumes only after the event card has opened, and only when this
                    // card is still showing.
                    fragment.finishedOpeningCallback = object: FinishedOpeningCallback {
                        override fun onFinishedOpening() {
                            if (thisFragment.isVisible && !closeInPrograss) {
                                observeDay()
                            }
                        }
                    }

                    // Posted to the button's view so `showCard` runs after the current click
                    // handling finishes.
                    view.post {
                        (activity as? TabbarActivity)?.showCard(fragment)
                    }

                }

            } else if (holder is DaySelectionHolidayHolder) {
                // Every holiday row shows the single `holidayText` computed in `onCreateView`.
                holder.text.text = holidayText
            } else if (holder is DaySelectionBannerHolder) {
                nothing
            } else if (holder is DaySelectionItemHolder) {
                // Also stores the event on the holder, which the swipe callback reads to know what
                // to delete.
                val element = adapterElements[adapterPosition] as? DaySelectionElement.Shift ?: return
                val event = element.event
                holder.event = event

                // The subtitle is the time text, then the single-line note and the location when
                // present, joined by " · ". Example: a note "A" and a location "B" give times + "
                // · A · B".
                var text2 = event.timesTextFor(day, requireContext())
                if (noteDisplaySingeLine(event).isNotEmpty()) {
                    text2 += " · ${noteDisplaySingeLine(event)}"
                }
                val locationText = event.locationText()
                if (locationText != null && locationText.isNotEmpty()) {
                    text2 += " · $locationText"
                }

                // The point view is drawn as an event marker only for the `event` type. Colour and
                // abbreviation come from the event.
                holder.icon!!.let {
                    it.isEvent = event.eventType() == EventType.event
                    it.color = event.color()
                    it.abbreviation = event.abbreviation()
                }
                holder.text.text = event.title()
                holder.text2.text = text2

                // All-day events show no working duration.
                if (event.allDay()) {
                    holder.text3.text = ""
                } else {
                    holder.text3.text = event.workingDurationText(requireContext())
                }

                holder.itemView.setBackgroundColor(
                    ViewUtil.getStyledColor(
                        R.attr.backgroundEdit,
                        requireContext()
                    )
                )
                // Opens the event card. External events are looked up again in
                // `AndroidCalendarDatabase` by uuid and start day, and local events in
                // `RealmDatabase` by uuid. A missing event only logs.
                holder.itemView.setOnClickListener {
                    var event1: Event?
                    var startDate: CalendarDay? = null
                    var endDate: CalendarDay? = null

                    // The cast to `EventAndroidCalendar` assumes the lookup returns one; a
                    // different type throws.
                    if (event.isExternalEvent()) {
                        val androidCalendarDatabase = AndroidCalendarDatabase.get(requireContext())
                        val androidEvent = androidCalendarDatabase.findEventByUuid(event.uuid(), event.startDay()) as EventAndroidCalendar
                        event1 = androidEvent
                        // Occurrence start and end days are passed only for a recurring calendar
                        // event that is not the root of its series, so the card can act on that
                        // one occurrence.
                        if (androidEvent.recurrenceRule() != null) {
                            if (!androidCalendarDatabase.isRecurringRootEvent(androidEvent)) {
                                startDate = androidEvent.startDay()
                                endDate = androidEvent.endDay()
                            }
                        }


                    } else {
                        // For local events, occurrence days are passed only when the row's event
                        // is a `RecurringEvent`.
                        if (event is RecurringEvent) {
                            startDate = event.startDay()
                            endDate = event.endDay()
                        }
                        event1 = (database as RealmDatabase).findEventByUuid(event.uuid())
                    }

                    // `sourceDay` tells the card which day it was opened from. The recurring day
                    // fields stay null for non-recurring events.
                    if (event1 != null) {
                        val fragment = EventCardFragment(event1)
                        fragment.sourceDay = day
                        fragment.recurringStartDay = startDate
                        fragment.recurringEndDay = endDate

                        (activity as TabbarActivity?)!!.showCard(fragment)
                    } else {
                        Log.d("cant open event " + event.uuid() + " - user deleted?")
                    }

                }
            }
        }

        /**
         * Holds the inflated ad container. Binding does nothing; ad content is set up once in
         * `onCreateViewHolder`.
         */
        inner class DaySelectionBannerHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView)

        /**
         * Holds the two add actions of the last row.
         */
        inner class DaySelectionButtonHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val button1: View = itemView.findViewById(R.id.day_selection_button_1)
            val button2: View = itemView.findViewById(R.id.day_selection_button_2)

            /**
             * Tints both button icons grey once, when the holder is created.
             */
            init {
                val gray = ViewUtil.getStyledColor(R.attr.textGrayEdit, requireContext())
                itemView.findViewById<ImageView>(R.id.day_selection_button_1_image).setColorFilter(gray)
                itemView.findViewById<ImageView>(R.id.day_selection_button_2_image).setColorFilter(gray)
            }
        }

        inner class DaySelectionHolidayHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            val text: TextView = itemView.findViewById(R.id.day_selection_holiday_label)

        }

        /**
         * `icon` is nullable, but `onBindViewHolder` dereferences it with `!!`, so the item layout
         * must contain the point view.
         */
        inner class DaySelectionItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon : PointView? = itemView.findViewById(R.id.day_selection_item_point_view)
            val text : TextView = itemView.findViewById(R.id.day_selection_item_label)
            val text2 : TextView = itemView.findViewById(R.id.day_selection_item_label_2)
            val text3 : TextView = itemView.findViewById(R.id.day_selection_item_label_3)

            /**
             * Set on every bind. The swipe delete callback reads it to decide which database
             * deletes the event.
             */
            var event : Event? = null

        }

        /**
         * These numbers must match the cases in `onCreateViewHolder`. Because the `when` has no
         * `else`, every element kind must be listed here.
         */
        override fun getItemViewType(position: Int) = when (adapterElements[position]) {
            DaySelectionElement.BannerAd -> 1
            is DaySelectionElement.Shift -> 0
            is DaySelectionElement.HolidayText -> 2
            DaySelectionElement.Buttons -> 3
        }
    }

    /**
     * Open so it can be overridden to supply other use cases. `onAttach` calls it with the global
     * module before any view is created.
     */
    open fun inject(appModule: AppModule) {
        shouldShowAds = appModule.appConfigModule.getShouldShowAds()
        shouldShowExternalAd = appModule.appConfigModule.getShouldShowExternalAd()
    }
}
