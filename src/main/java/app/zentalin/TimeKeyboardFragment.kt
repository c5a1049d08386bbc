/*
 * Runs a bottom card for editing two times of a shift template, an event or a break: start and
 * end, or for a break its start and its duration. The user switches between two result segments.
 * The active one is fed by a scrolling time picker, a digit button pad or a duration picker, and
 * each source writes hour and minute text into keyboardNumberFull and keyboardDecimal, which
 * finishKeyboardInput turns into a TimeInterval stored in time1 or time2. Every label refresh
 * recomputes the working-duration subtitle from those times, the chosen days and the object's
 * breaks, and closing hands time1 and time2 to the callbacks. Set mode and call updateTemplate,
 * updateEvent or updateBreak before the view is created, because onCreateView reads them to fill
 * the times.
 */
package app.zentalin

import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView

import app.zentalin.db.Break
import app.zentalin.db.Database
import app.zentalin.db.Event
import app.zentalin.db.EventDummy
import app.zentalin.db.EventType
import app.zentalin.db.RealmDatabase
import app.zentalin.db.Template
import app.zentalin.db.workingDuration
import app.zentalin.db.workingDurationText
import app.zentalin.model.CalendarDay
import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.util.viewUtil
import app.zentalin.view.DurationPickerHelper
import app.zentalin.view.ImageViewButton
import app.zentalin.view.OnDurationChangedCallback
import app.zentalin.view.OnTimeButtonCallback
import app.zentalin.view.OnTimeChangedCallback
import app.zentalin.view.PointView
import app.zentalin.view.TimeButtonsHelper
import app.zentalin.view.TimePickerHelper
import app.zentalin.view.gallery.Gallery

import java.util.Calendar
import java.util.Date

/**
 * Keeps all editing state in fields, except which segment is active: that is read from which
 * result label's parent view is enabled.
 */
class TimeKeyboardFragment : InteractionFragment() {

    /**
     * MODE_BREAK turns the second segment into a duration, titles the header Break and hides the
     * subtitle.
     */
    var mode: TimeKeyboardMode = TimeKeyboardMode.MODE_START_END
    /**
     * 0 starts with the first segment active; any other value starts with the second.
     */
    var initalSection: Int = 0
    /**
     * Afternoon flag for 12-hour entry; restoreKeyboardSavedHour overwrites it from the saved
     * value, and finishKeyboardInput adds 12 hours when it is set and the hour is not 12.
     */
    var keyboardPM: Boolean = false
    var startEndCallback: OnStartEndCallback? = null
    var breakCallback: OnBreakCallback? = null
    var dayCallback: OnDayCallback? = null
    /**
     * Opened in onCreateView and closed in onDestroyView.
     */
    lateinit var database: Database
    private var template: Template? = null
    private var event: Event? = null
    /**
     * Only read in MODE_BREAK, where it supplies the start, the duration and the work-time flag.
     */
    private var breakObject: Break? = null
    private var mainView: View? = null
    private var duration = TimeInterval(0.0)
    /**
     * First segment's value, a start time.
     */
    private var time1: TimeInterval = TimeInterval()
    /**
     * Second segment's value: an end time, or in MODE_BREAK a break duration that the duration
     * input caps at the 24-hour constant.
     */
    private var time2: TimeInterval = TimeInterval()
    private var resultLabel1: TextView? = null
    private var resultLabel2: TextView? = null
    private var dateLabel1: TextView? = null
    private var dateLabel2: TextView? = null
    private var resultHint1: TextView? = null
    private var resultHint2: TextView? = null
    private var headerSubtitle: TextView? = null
    /**
     * Hour digits as typed or restored, unpadded in 12-hour mode; empty means no hour entered yet,
     * e.g. "14" or "7".
     */
    var keyboardNumberFull: String = "0"
    /**
     * Minute digits; after finishKeyboardInput always two characters, a lone digit being read as
     * tens.
     */
    var keyboardDecimal: String = "0"
    private var keyboard24Hours: Boolean = true
    /**
     * Time the current segment held before typing; refills the digit strings when input is
     * incomplete or when an AM/PM key is pressed before any digit.
     */
    private var keyboardSavedValue: Double = 0.0
    /**
     * Current time rounded to five minutes, shown on the middle quick button.
     */
    private var hintTime: TimeInterval = TimeInterval()
    /**
     * False after a segment is loaded until a digit, AC or a second colon changes the input; while
     * false the first key press clears the digits, and switching segments commits only when it is
     * true.
     */
    private var keyboardChanged: Boolean = false
    /**
     * Set once the hour part is closed by a colon, by a digit that cannot extend the hour, or by
     * loading a segment; digits then go to the minutes.
     */
    private var keyboardNumberFullFinished: Boolean = false
    /**
     * Latest result text including the AM/PM symbol.
     */
    private var keyboardLastResult: String = ""
    private var timePickerHelper: TimePickerHelper? = null
    private var durationPickerHelper: DurationPickerHelper? = null
    /**
     * Counts the break as working time; taken from the break, toggled by the switch on the
     * duration keyboard and passed to breakCallback.
     */
    private var workTime: Boolean = false
    /**
     * Start and end days of a plain event; the date dialogs keep startDay from lying after endDay.
     */
    private var startDay = CalendarDay()
    private var endDay = CalendarDay()
    /**
     * All-day flag of a plain event, fed into the duration calculation.
     */
    private var allDay: Boolean = false

    // -------------------------------------------------------------------------
    // MARK: Update objects

    fun updateTemplate(template: Template) {
        // Redraws the header at once if the view exists; before that, updateHeader returns early
        // and onCreateView uses the stored object.
        this.template = template
        updateHeader()
    }

    fun updateBreak(breakObject: Break) {
        this.breakObject = breakObject
        updateHeader()
    }

    fun updateEvent(event: Event) {
        this.event = event
        updateHeader()
    }

    /**
     * Paints the header from the template, else the event: title, colored point with abbreviation,
     * background color, and a text color picked for contrast with that color.
     */
    fun updateHeader() {

        // Reached from the update methods before the view exists; onCreateView applies the fields
        // later.
        if (mainView == null || context == null) return

        val headerView = mainView!!.findViewById<ViewGroup>(R.id.time_keyboard_header)
        val pointView = mainView!!.findViewById<PointView>(R.id.time_keyboard_point_view)
        val headerTitle = mainView!!.findViewById<TextView>(R.id.time_keyboard_header_title)

        var title: String
        // The template wins when both are set, so color and abbreviation come from it.
        val blb = template ?: event

        if (template != null) {
            title = mainView!!.context.resources.getString(R.string.Shift)
            duration = workingDuration(template!!)
        } else if (event != null) {
            title = event!!.title()
            duration = workingDuration(event!!)
            // Plain events show no point view, so the title moves to a 24 dp left margin instead.
            if (event!!.eventType() == EventType.event) {
                pointView.visibility = View.GONE
                val params = headerTitle.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = requireContext().viewUtil().dpToPx(24f)
                headerTitle.layoutParams = params
            }
        } else {
            title = ""
        }

        val colorHex = blb!!.color()
        val textColor = ViewUtil.get(mainView!!.context).textColorForBackgroundColor(Color.valueOf(viewUtil().parseColor(colorHex)))
        pointView.color = colorHex
        pointView.abbreviation = blb.abbreviation()
        headerTitle.text = title
        headerTitle.setTextColor(textColor)
        headerSubtitle!!.setTextColor(textColor)
        // Break mode keeps the parent object's color but replaces its title.
        if (mode == TimeKeyboardMode.MODE_BREAK) {
            headerTitle.text = requireContext().resources.getString(R.string.Break)
        }

        ViewUtil.colorBackgroundDrawable(headerView, viewUtil().parseColor(colorHex))
        // In light mode the quick-button strip takes the header color with a fixed color drawn
        // over it by SRC_OVER; in dark mode onCreateView sets theme colors instead.
        if (!ViewUtil.isDarkMode(requireContext())) {
            val buttonsOuter = mainView!!.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)
            val drawable: Drawable = ColorDrawable(viewUtil().parseColor(colorHex))
            drawable.setColorFilter(Color.parseColor("#AEffffff"), PorterDuff.Mode.SRC_OVER)
            buttonsOuter.background = drawable
        }
    }

    // -------------------------------------------------------------------------
    // MARK: Fragment lifecycle

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Each view lifetime gets its own database instance, released in onDestroyView.
        database = RealmDatabase(requireContext())
        // Read once per view; every 12/24-hour branch below uses this cached flag.
        keyboard24Hours = CalUtil.get(requireContext()).use24Hours
        val view = inflater.inflate(R.layout.time_keyboard_fragment, container, false)
        setupCard(view as ViewGroup)
        mainView = view

        val blb = template ?: event
        if (template != null) {
            duration = workingDuration(template!!)
        } else if (event != null) {
            duration = workingDuration(event!!)
        }

        // Leave room for the navigation bar
        val headerBackground = view.findViewById<ViewGroup>(R.id.fragment_main)
        var params = headerBackground.layoutParams as FrameLayout.LayoutParams
        // Adds the navigation bar height to the card's bottom margin so the content sits above the
        // bar.
        params.bottomMargin = params.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        headerBackground.layoutParams = params
        val headerShadow = view.findViewById<ImageView>(R.id.fragment_main_shadow)
        params = headerShadow.layoutParams as FrameLayout.LayoutParams
        // The shadow gets the same offset less 10 dp.
        params.bottomMargin = params.bottomMargin + viewUtil().getNaviBarHeight(requireContext()) - viewUtil().dpToPx(10f)
        headerShadow.layoutParams = params

        headerSubtitle = view.findViewById(R.id.time_keyboard_header_subtitle)
        resultLabel1 = view.findViewById(R.id.time_keyboard_result_label_1)
        resultLabel2 = view.findViewById(R.id.time_keyboard_result_label_2)
        dateLabel1 = view.findViewById(R.id.time_keyboard_result_bottom_1)
        dateLabel2 = view.findViewById(R.id.time_keyboard_result_bottom_2)
        resultHint1 = view.findViewById(R.id.time_keyboard_result_hint_1)
        resultHint2 = view.findViewById(R.id.time_keyboard_result_hint_2)

        // Date labels for events, hidden otherwise
        val eventType = event?.eventType()
        // Only plain events have editable dates; other types hide both date labels.
        if (eventType == EventType.event) {
            allDay = event!!.allDay()
            startDay = event!!.startDay()
            endDay = event!!.endDay()
            updateDateLabels()

            dateLabel1?.setOnClickListener { showStartDateDialog() }
            dateLabel2?.setOnClickListener { showEndDateDialog() }
        } else {
            dateLabel1?.visibility = View.GONE
            dateLabel2?.visibility = View.GONE
        }

        // Tapping a segment's container activates it and reloads the matching keyboard; the active
        // container is disabled, so only the other one reacts.
        resultLabel1!!.parent.let {
            (it as ViewGroup).setOnClickListener {
                makeSegment1Active(true)
                updatePickerSelection(true)
            }
        }
        resultLabel2!!.parent.let {
            (it as ViewGroup).setOnClickListener {
                makeSegment2Active(true)
                updatePickerSelection(true)
            }
        }

        val buttonsOuter = view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)
        val buttonsInner = view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_inner)

        // Without a template or event there is nothing to edit, and the else branch closes the
        // card.
        if (blb != null) {
            // In break mode the second segment holds the break duration instead of an end time.
            if (mode == TimeKeyboardMode.MODE_BREAK) {
                resultHint2!!.text = requireContext().resources.getString(R.string.Duration)
                time1 = TimeInterval(breakObject!!.startTime())
                time2 = TimeInterval(breakObject!!.duration())
                workTime = breakObject!!.isWorkTime()
            } else {
                time1 = TimeInterval(blb.startTime())
                time2 = TimeInterval(blb.endTime())
            }

            if (ViewUtil.isDarkMode(requireContext())) {
                buttonsOuter.setBackgroundColor(ViewUtil.getStyledColor(R.attr.background, requireContext()))
                buttonsInner.setBackgroundColor(ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext()))
                val params2 = buttonsInner.layoutParams as FrameLayout.LayoutParams
                params2.topMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
                params2.bottomMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
                buttonsInner.layoutParams = params2
            } else {
                buttonsInner.setBackgroundColor(Color.parseColor("#AAffffff"))
            }

            // Current time rounded to 5 minutes
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            val hour = calendar[Calendar.HOUR_OF_DAY]
            val minute = (Math.rint(calendar[Calendar.MINUTE] / 5.0) * 5).toInt()
            hintTime = TimeInterval().addHours(hour).addMinutes(minute)

            // The inactive segment is loaded first without a keyboard so its label shows its time;
            // the active one is loaded last because the digit state left behind belongs to the
            // last segment loaded, and that must be the one being edited.
            if (initalSection == 0) {
                makeSegment2Active(false)
                updateKeyboardResultLabel()
                makeSegment1Active(true)
                updateKeyboardResultLabel()
            } else {
                makeSegment1Active(false)
                updateKeyboardResultLabel()
                makeSegment2Active(true)
                updateKeyboardResultLabel()
            }

            updateHeader()
            updateDuration()
        } else {
            // Posted with a delay instead of called directly, so closing runs after onCreateView
            // has returned the view.
            Handler(Looper.getMainLooper()).postDelayed({ closeView() }, 200)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the database created in onCreateView.
        database.close()
    }

    // -------------------------------------------------------------------------
    // MARK: Date picker

    fun showStartDateDialog() {
        // Opens a date picker on startDay; the picker's months are zero-based, so month + 1
        // converts into CalendarDay and month - 1 converts back.
        val themesId = if (ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar
        DatePickerDialog(requireContext(), themesId,
            { _, year, month, dayOfMonth ->
                startDay = CalendarDay(dayOfMonth, month + 1, year)
                // Keeps the range ordered by pulling endDay up to the new start. Example: end on
                // the 3rd, new start on the 5th, so both become the 5th.
                if (endDay.toDateInt() < startDay.toDateInt()) {
                    endDay = startDay
                }
                // Reports the new days with the current times at once, not on close.
                dayCallback?.dayCallback(time1, time2, startDay, endDay)
                dialog?.hide()
                updateDateLabels()
                updateDuration()
            }, startDay.year, startDay.month - 1, startDay.number).show()
    }

    fun showEndDateDialog() {
        // Mirror of showStartDateDialog; an end before the start moves startDay back instead.
        val themesId = if (ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar
        DatePickerDialog(requireContext(), themesId,
            { _, year, month, dayOfMonth ->
                this.endDay = CalendarDay(dayOfMonth, month + 1, year)
                if (endDay.toDateInt() < startDay.toDateInt()) {
                    startDay = endDay
                }
                dayCallback?.dayCallback(time1, time2, startDay, endDay)
                dialog?.hide()
                updateDateLabels()
                updateDuration()
            }, endDay.year, endDay.month - 1, endDay.number).show()
    }

    fun updateDateLabels() {
        // Does nothing for a label that is null, which is the case before onCreateView has run.
        dateLabel1?.text = startDay.formattedDate()
        dateLabel2?.text = endDay.formattedDate()
    }

    // -------------------------------------------------------------------------
    // MARK: Keyboard Type

    fun keyboardType(): TimeKeyboardType =
        if (this.isSegment1Active() || mode != TimeKeyboardMode.MODE_BREAK)
            /**
             * Only the second segment in MODE_BREAK edits a duration; every other combination
             * edits a clock time.
             */
            TimeKeyboardType.TIME
        else
            TimeKeyboardType.DURATION

    // -------------------------------------------------------------------------
    // MARK: Keyboard setup

    fun setupKeyboard() {
        // The time keyboard follows the stored preference: true selects digit buttons, false the
        // scrolling picker.
        if (this.isSegment1Active() || mode != TimeKeyboardMode.MODE_BREAK) {
            val oldKeyboard = Preferences.get(requireContext()).timeButtonKeyboard
            if (oldKeyboard) {
                setupButtonKeyboard()
            } else {
                setupPickerKeyboard()
            }
        } else {
            setupDurationKeyboard()
        }
    }

    // -------------------------------------------------------------------------
    // MARK: Segment toggle

    fun isSegment1Active(): Boolean {
        // The active segment's container is disabled and the other enabled, so an enabled second
        // container means the first segment is active.
        return (resultLabel2!!.parent as View).isEnabled
    }

    /**
     * Commits pending typed input to the segment that was active, switches the flags, optionally
     * rebuilds the keyboard, then reloads the digit state from time1.
     */
    fun makeSegment1Active(loadKeyboard: Boolean) {
        // Has to run before the enabled flags change, since updateValuesWithKeyboard writes to
        // whichever segment isSegment1Active reports.
        if (keyboardChanged) {
            updateValuesWithKeyboard()
        }
        resultLabel2!!.alpha = 0.35f
        resultHint2!!.alpha = 0.35f
        (resultLabel1!!.parent as View).isEnabled = false
        resultLabel1!!.alpha = 1f
        resultHint1!!.alpha = 1f
        (resultLabel2!!.parent as View).isEnabled = true
        // Follows the flag change because keyboardType and the picker's starting time depend on
        // the active segment.
        if (loadKeyboard) {
            setupKeyboard()
        }
        initTimeKeyboardWithTime(time1)
    }

    /**
     * Same steps as makeSegment1Active with the roles swapped, loading time2.
     */
    fun makeSegment2Active(loadKeyboard: Boolean) {
        if (keyboardChanged) {
            updateValuesWithKeyboard()
        }
        resultLabel1!!.alpha = 0.35f
        resultHint1!!.alpha = 0.35f
        (resultLabel2!!.parent as View).isEnabled = false
        resultLabel2!!.alpha = 1f
        resultHint2!!.alpha = 1f
        (resultLabel1!!.parent as View).isEnabled = true
        if (loadKeyboard) {
            setupKeyboard()
        }
        initTimeKeyboardWithTime(time2)
    }

    // -------------------------------------------------------------------------
    // MARK: Keyboard Saved value

    fun restoreKeyboardSavedHour() {
        // Rebuilds keyboardNumberFull, and in 12-hour time mode keyboardPM, from
        // keyboardSavedValue.
        val savedTime = TimeInterval(keyboardSavedValue)
        var value = savedTime.hourComponent
        when (keyboardType()) {
            TimeKeyboardType.TIME -> {
                // 12-hour conversion: 0 becomes 12 AM, 12 stays 12 PM, 13 becomes 1 PM; hours stay
                // unpadded. Example: 13:30 gives "1" with keyboardPM true.
                if (!keyboard24Hours) {
                    keyboardPM = false
                    if (value >= 12) keyboardPM = true
                    if (value == 0) {
                        keyboardPM = false
                        value = 12
                    } else if (value > 12) {
                        value -= 12
                    }
                    keyboardNumberFull = value.toString()
                } else {
                    // 24-hour hours are padded to two digits, so 7 becomes "07".
                    keyboardNumberFull = value.toString()
                    if (keyboardNumberFull.length == 1) {
                        keyboardNumberFull = "0$keyboardNumberFull"
                    }
                }
            }
            TimeKeyboardType.DURATION -> {
                // A duration of exactly the 24-hour constant is shown as 24 instead of its hour
                // component.
                keyboardNumberFull = (if (savedTime.value == Constants.HOURS_24_TIME_INTERVALL) 24 else value).toString()
            }
        }
    }

    fun restoreKeyboardSavedMinute() {
        val savedTime = TimeInterval(keyboardSavedValue)
        val value = savedTime.minuteComponent
        // Minutes are always padded to two digits, so 5 becomes "05".
        keyboardDecimal = if (value < 10) "0$value" else value.toString()
    }

    /**
     * Handles quick time buttons by their text: +1m and -1m step the current input with
     * wraparound, and the button whose text equals the formatted hintTime jumps to that time;
     * other text keeps the finished input.
     */
    fun timeButtonPressed(view: TextView) {
        val buttonTitle = view.text.toString()
        // Completes any partial entry first so the step applies to the value shown.
        var timeInterval = finishKeyboardInput()
        if ("+1m" == buttonTitle) {
            timeInterval = timeInterval.addMinutes(1)
            // Wraps past midnight: 23:59 + 1m reaches the 24-hour constant and becomes 0:00.
            if (timeInterval.value >= Constants.HOURS_24_TIME_INTERVALL) {
                timeInterval = TimeInterval(timeInterval.value - Constants.HOURS_24_TIME_INTERVALL)
            }
        } else if ("-1m" == buttonTitle) {
            timeInterval = timeInterval.addMinutes(-1)
            // 0:00 - 1m is negative and becomes 24 hours minus one minute, 23:59.
            if (timeInterval.value < 0) {
                timeInterval = TimeInterval(Constants.HOURS_24_TIME_INTERVALL + timeInterval.value)
            }
        } else if (hintTime.formattedTime(view.context) == buttonTitle) {
            timeInterval = hintTime
        }
        // Round-trips the result through the saved value so the digit strings, the segment's time,
        // the label and the picker all match it.
        keyboardSavedValue = timeInterval.value
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()
        updateValuesWithKeyboard()
        updateKeyboardResultLabel()
        updatePickerSelection(true)
    }

    /**
     * Moves whichever picker is shown to the active segment's time; with the button keyboard both
     * helpers are null and nothing moves.
     */
    fun updatePickerSelection(animated: Boolean) {
        if (keyboardType() == TimeKeyboardType.DURATION) {
            durationPickerHelper?.updatePicker(time2, animated)
        } else if (isSegment1Active()) {
            timePickerHelper?.updatePicker(time1, animated)
        } else {
            timePickerHelper?.updatePicker(time2, animated)
        }
    }

    // -------------------------------------------------------------------------
    // MARK: Keyboards

    /**
     * Quick buttons for time input and the keyboard toggle
     */
    fun setupTimeQuickButtons() {

        // The quick-button row is rebuilt on each call, so listeners are bound to the freshly
        // inflated buttons.
        val innerView = mainView!!.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
        innerView.removeAllViews()
        View.inflate(mainView!!.context, R.layout.time_keyboard_quick_time, innerView)

        val button1 = mainView!!.findViewById<TextView>(R.id.time_keyboard_quick_button_1)
        val button2 = mainView!!.findViewById<TextView>(R.id.time_keyboard_quick_button_2)
        val button3 = mainView!!.findViewById<TextView>(R.id.time_keyboard_quick_button_3)
        val button4 = mainView!!.findViewById<ImageViewButton>(R.id.time_keyboard_quick_button_4)

        button1.setOnClickListener { timeButtonPressed(button1) }
        button2.setOnClickListener { timeButtonPressed(button2) }
        button3.setOnClickListener { timeButtonPressed(button3) }
        // Switches to the keyboard opposite the stored preference; each setup method writes the
        // preference, so the next tap flips back.
        button4.setOnClickListener {
            val oldKeyboard = Preferences.get(requireContext()).timeButtonKeyboard
            if (oldKeyboard) {
                setupPickerKeyboard()
            } else {
                setupButtonKeyboard()
            }
        }
        // The middle button shows hintTime, and timeButtonPressed recognizes it by comparing this
        // text.
        button2.text = hintTime.formattedTime(mainView!!.context)
        ViewUtil.colorImageSecondary(button4, R.drawable.keyboard_buttons, requireContext())
    }

    /**
     * Applies a duration quick button: +1m, +5m and +30m add minutes capped at the 24-hour
     * constant, and 0 resets to zero. Example: 23:50 + 30m is capped at 24:00, which
     * restoreKeyboardSavedHour shows as 24.
     */
    fun durationButtonPressed(button: TextView) {

        var timeInterval = finishKeyboardInput()

        val buttonTitle = button.text.toString()
        if ("+1m" == buttonTitle) {
            timeInterval = TimeInterval(minOf(timeInterval.value + TimeInterval().addMinutes(1).value, Constants.HOURS_24_TIME_INTERVALL))
        } else if ("+5m" == buttonTitle) {
            timeInterval = TimeInterval(minOf(timeInterval.value + TimeInterval().addMinutes(5).value, Constants.HOURS_24_TIME_INTERVALL))
        } else if ("+30m" == buttonTitle) {
            timeInterval = TimeInterval(minOf(timeInterval.value + TimeInterval().addMinutes(30).value, Constants.HOURS_24_TIME_INTERVALL))
        } else if ("0" == buttonTitle) {
            timeInterval = TimeInterval()
        }

        // The same round-trip as in timeButtonPressed keeps digits, time2, label and picker in
        // step.
        keyboardSavedValue = timeInterval.value
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()
        updateValuesWithKeyboard()
        updateKeyboardResultLabel()
        updatePickerSelection(true)
    }

    /**
     * Shows the scrolling hour, minute and AM/PM picker for the active segment and stores it as
     * the preferred time keyboard.
     */
    fun setupPickerKeyboard() {

        // Cleared first so skipDragViews and updatePickerSelection never use a helper whose views
        // are about to be removed.
        timePickerHelper = null
        durationPickerHelper = null

        Preferences.get(requireContext()).timeButtonKeyboard = false
        setupTimeQuickButtons()

        val pickerContainer = mainView!!.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        pickerContainer.removeAllViews()
        View.inflate(mainView!!.context, R.layout.time_picker_view, pickerContainer)

        val button = mainView!!.findViewById<TextView>(R.id.time_keyboard_ok_button)
        button.setOnClickListener { closeView() }

        var timeToSetup = time1
        if (!isSegment1Active()) {
            timeToSetup = time2
        }

        val timeButton = mainView!!.findViewById<ImageViewButton>(R.id.time_keyboard_quick_button_4)
        // The toggle shows the buttons icon, the keyboard a tap switches to.
        timeButton.setImageDrawable(mainView!!.context.getDrawable(R.drawable.keyboard_buttons))

        Log.d("setup time " + timeToSetup.formattedTime(mainView!!.context))
        val hour = mainView!!.findViewById<Gallery>(R.id.picker_0)
        val min = mainView!!.findViewById<Gallery>(R.id.picker_1)
        val am = mainView!!.findViewById<Gallery>(R.id.picker_2)
        timePickerHelper = TimePickerHelper(hour, min, am, timeToSetup)

        // Each wheel change updates one digit string and commits at once, so time1 or time2 is
        // current without a separate confirm step.
        timePickerHelper?.setOnTimeChangedCallback(object : OnTimeChangedCallback {

            override fun onHourChanged(hour: String) {
                keyboardNumberFull = hour
                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }

            override fun onMinuteChanged(minute: String) {
                keyboardDecimal = minute
                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }

            override fun onAMChanged(am: Boolean) {
                // The picker reports AM, so PM is its negation.
                keyboardPM = !am
                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }
        })
    }

    /**
     * Builds the break-duration input: quick add buttons, an hour and minute duration picker
     * limited to 24 hours, and the work-time switch.
     */
    fun setupDurationKeyboard() {

        timePickerHelper = null
        durationPickerHelper = null

        // Quick buttons
        val buttonContainer = mainView!!.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
        buttonContainer.removeAllViews()
        View.inflate(mainView!!.context, R.layout.time_keyboard_quick_break, buttonContainer)

        val button1 = mainView!!.findViewById<TextView>(R.id.time_keyboard_quick_button_1)
        val button2 = mainView!!.findViewById<TextView>(R.id.time_keyboard_quick_button_2)
        val button3 = mainView!!.findViewById<TextView>(R.id.time_keyboard_quick_button_3)
        val button4 = mainView!!.findViewById<TextView>(R.id.time_keyboard_quick_button_4)

        button1.setOnClickListener { durationButtonPressed(button1) }
        button2.setOnClickListener { durationButtonPressed(button2) }
        button3.setOnClickListener { durationButtonPressed(button3) }
        button4.setOnClickListener { durationButtonPressed(button4) }

        val pickerContainer = mainView!!.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        pickerContainer.removeAllViews()
        View.inflate(mainView!!.context, R.layout.duration_picker_view, pickerContainer)

        val switchFrame = mainView!!.findViewById<ViewGroup>(R.id.duration_picker_switch_frame)
        switchFrame.setBackgroundColor(ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext()))
        // An empty listener makes the frame clickable, so taps on it are consumed there.
        switchFrame.setOnClickListener { }

        val switcher = mainView!!.findViewById<Switch>(R.id.duration_picker_switch)
        // The listener is attached only after the initial state is set, so loading workTime does
        // not count as a toggle; jumpDrawablesToCurrentState skips the switch animation.
        switcher.setOnCheckedChangeListener(null)
        switcher.isChecked = workTime
        switcher.jumpDrawablesToCurrentState()
        switcher.setOnCheckedChangeListener { _, isChecked -> workTime = isChecked }

        val button = mainView!!.findViewById<TextView>(R.id.time_keyboard_ok_button)
        button.setOnClickListener { closeView() }

        Log.d("setup time " + time2.formattedDurationHours(mainView!!.context))

        val hour = mainView!!.findViewById<Gallery>(R.id.picker_0)
        val min = mainView!!.findViewById<Gallery>(R.id.picker_1)
        durationPickerHelper = DurationPickerHelper(hour, min, time2, Constants.HOURS_24_TIME_INTERVALL)

        durationPickerHelper?.setCallback(object : OnDurationChangedCallback {
            override fun onDurationChanged(duration: TimeInterval) {
                // At or above 24 hours the digits become "24" and "00"; below, the hour stays
                // unpadded and the minutes are padded next. Example: 1 h 5 m gives "1" and "05".
                if (duration.value >= Constants.HOURS_24_TIME_INTERVALL) {
                    keyboardNumberFull = "24"
                    keyboardDecimal = "00"
                } else {
                    keyboardNumberFull = duration.hourComponent.toString()
                    keyboardDecimal = duration.minuteComponent.toString()
                }
                if (keyboardDecimal.length == 1) {
                    keyboardDecimal = "0$keyboardDecimal"
                }
                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }
        })
    }

    /**
     ======================================================================================================================================================
     Buttons
     ======================================================================================================================================================
     Button input for times
     */

    fun setupButtonKeyboard() {

        // Shows the digit button pad and stores it as the preferred time keyboard; with both
        // helpers cleared, skipDragViews returns null while the pad is shown.
        timePickerHelper = null
        durationPickerHelper = null

        Preferences.get(requireContext()).timeButtonKeyboard = true
        setupTimeQuickButtons()

        val buttonsContainer = mainView!!.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        buttonsContainer.removeAllViews()
        View.inflate(mainView!!.context, R.layout.time_buttons_view, buttonsContainer)

        var timeToSetup = time1
        if (!isSegment1Active()) {
            timeToSetup = time2
        }

        // The toggle shows the picker icon, the keyboard a tap switches to.
        mainView!!.findViewById<ImageViewButton>(R.id.time_keyboard_quick_button_4).setImageDrawable(mainView!!.context.getDrawable(R.drawable.keyboard_picker))

        Log.d("setup time " + timeToSetup.formattedTime(mainView!!.context))
        TimeButtonsHelper(mainView!!, timeToSetup, false)
            .setCallback(object : OnTimeButtonCallback {
                override fun onTimeButtonCallback(value: String) {
                    // OK commits the typed value before closing so closeView reports it; every
                    // other title goes to the typing state machine.
                    if (value == "OK") {
                        updateValuesWithKeyboard()
                        updateKeyboardResultLabel()
                        closeView()
                    } else {
                        timeButtonPressed(value)
                    }
                }
            })
    }

    /**
     ======================================================================================================================================================
     MARK: Close
     ======================================================================================================================================================
     */

    fun clearCallbacks() {
        // After this, closing and date changes report to no listener.
        startEndCallback = null
        breakCallback = null
        dayCallback = null
    }

    override fun closeView() {
        // Both callbacks fire if both are set: the start/end callback gets time1 and time2, and
        // the break callback also gets workTime, with time2 being the duration.
        super.closeView {
            startEndCallback?.startEndCallback(time1, time2)
            breakCallback?.breakCallback(time1, time2, workTime)
        }
    }

    /**
     ======================================================================================================================================================
     MARK: Full Keyboard
     ======================================================================================================================================================
     */

    fun timeButtonPressed(title: String) {
        // Typing state machine for the digit pad. The first key after a segment is loaded discards
        // the restored digits so typing starts fresh.
        if (!keyboardChanged) {
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        }
        // AC clears everything and counts as a change, so switching segments afterwards commits,
        // and finishKeyboardInput then falls back to the saved time because the hour is empty.
        if ("AC" == title) {
            keyboardChanged = true
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        } else if (":" == title) {
            if (keyboardNumberFullFinished) {
                keyboardDecimal = ""
                keyboardChanged = true
            } else {
                keyboardNumberFullFinished = true
                if ((keyboardChanged || keyboardNumberFull.isNotEmpty() || keyboardDecimal.isNotEmpty()) && keyboardNumberFull.isEmpty()) {
                    keyboardNumberFull = if (keyboard24Hours) "0" else "12"
                }
            }
        } else if (CalUtil.get(requireContext()).amSymbol == title) {
            // If nothing was typed, the digits cleared above are restored before the flag is set;
            // restoring has to come first because restoreKeyboardSavedHour also sets keyboardPM.
            // Example: saved 9:15, PM pressed, commits 21:15.
            if (!keyboardChanged) {
                restoreKeyboardSavedMinute()
                restoreKeyboardSavedHour()
            }
            keyboardPM = false
            updateValuesWithKeyboard()
        } else if (CalUtil.get(requireContext()).pmSymbol == title) {
            if (!keyboardChanged) {
                restoreKeyboardSavedMinute()
                restoreKeyboardSavedHour()
            }
            keyboardPM = true
            updateValuesWithKeyboard()
        } else {
            // Digits extend the hour while isAllowedInHour permits; otherwise they close the hour
            // and fill the minutes.
            val value = title.toInt()
            keyboardChanged = true
            if (isAllowedInHour(value) && !keyboardNumberFullFinished) {
                keyboardNumberFull = if (keyboardNumberFull.isEmpty()) {
                    title
                } else {
                    keyboardNumberFull + title
                }
            } else {
                keyboardNumberFullFinished = true
                // In 12-hour mode a minute digit typed with no hour uses 12 as the hour, e.g. a
                // first key of 0 gives 12 and minute "0".
                if (!keyboard24Hours) {
                    if (keyboardNumberFull.isEmpty()) {
                        keyboardNumberFull = "12"
                    }
                }

                if (keyboardDecimal.isEmpty()) {
                    // A first minute digit of 6 or more cannot be a tens digit, so it is padded: 7
                    // becomes "07", while 3 stays "3" awaiting a second digit; digits after two
                    // are ignored.
                    keyboardDecimal = if (value < 6) title else "0$title"
                } else if (keyboardDecimal.length == 1) {
                    keyboardDecimal += title
                }
            }
        }

        // Commits as soon as a full minute pair exists. Example in 24-hour mode: keys 1, 4, 3, 0
        // build hour "14", then 3 closes the hour, and "30" commits 14:30.
        if (keyboardNumberFullFinished && keyboardDecimal.length == 2) {
            updateValuesWithKeyboard()
        }
        updateKeyboardResultLabel()
    }

    /**
     * Loads a segment's time into the digit state with the hour marked finished and no change
     * recorded, so the label shows the time and the next key replaces it.
     */
    fun initTimeKeyboardWithTime(time: TimeInterval) {
        keyboardDecimal = ""
        keyboardNumberFull = ""
        keyboardNumberFullFinished = true
        keyboardChanged = false
        keyboardSavedValue = time.value
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()
        updateKeyboardResultLabel()
    }

    /**
     * Writes the finished input into the active segment's time.
     */
    fun updateValuesWithKeyboard() {
        if (isSegment1Active()) {
            time1 = finishKeyboardInput()
        } else {
            time2 = finishKeyboardInput()
        }
    }

    /**
     * Turns the digit strings into a TimeInterval after completing them, refreshing the result
     * label along the way.
     */
    fun finishKeyboardInput(): TimeInterval {

        // No hour typed falls back to the saved time; otherwise a missing minute part becomes "00"
        // and a lone digit is taken as tens, so "3" becomes "30".
        if (keyboardNumberFull.isEmpty()) {
            restoreKeyboardSavedMinute()
            restoreKeyboardSavedHour()
        } else {
            if (keyboardDecimal.isEmpty()) {
                keyboardDecimal = "00"
            } else if (keyboardDecimal.length == 1) {
                keyboardDecimal += "0"
            }
        }

        // Refresh the result label
        updateKeyboardResultLabel()

        // Convert number
        val dec = keyboardDecimal.toInt()
        var longNumber = keyboardNumberFull.toInt()

        // 12-hour time conversion: 12 AM becomes 0 and PM adds 12 except for 12 PM. Example: "7"
        // and "45" with PM give 19:45. Durations skip this step.
        if (!keyboard24Hours) {
            if (keyboardType() == TimeKeyboardType.TIME) {
                if (!keyboardPM && longNumber == 12) {
                    longNumber = 0
                }
                if (keyboardPM && longNumber != 12) {
                    longNumber += 12
                }
            }
        }

        // Return keyboard values
        return TimeInterval().addHours(longNumber).addMinutes(dec)
    }

    // Updates the result label at the top of the keyboard
    fun updateKeyboardResultLabel() {
        // Durations are shown from time2; times are built from the digit strings, and a partial
        // entry shows the hour with a trailing colon once it is finished.
        val resultString: String
        var resultType = ""
        if (keyboardType() == TimeKeyboardType.DURATION) {
            resultString = time2.formattedDurationHours(requireContext())
        } else if (keyboardDecimal.isNotEmpty()) {
            if (keyboard24Hours) {
                resultString = "$keyboardNumberFull:$keyboardDecimal"
            } else {
                if (keyboardPM) {
                    resultString = "$keyboardNumberFull:$keyboardDecimal"
                    resultType = CalUtil.get(requireContext()).pmSymbol
                } else {
                    resultString = "$keyboardNumberFull:$keyboardDecimal"
                    resultType = CalUtil.get(requireContext()).amSymbol
                }
            }
        } else {
            var hintString = keyboardNumberFull
            if (keyboardNumberFullFinished) {
                hintString += ":"
            }
            if (!keyboard24Hours) {
                if (keyboardPM) {
                    resultType = CalUtil.get(requireContext()).pmSymbol
                } else {
                    resultType = CalUtil.get(requireContext()).amSymbol
                }
            }
            resultString = hintString
        }

        var resultWithType = resultString
        // The AM/PM symbol goes before or after the time to match the locale's own order, as found
        // by startsWithAmPm.
        if (resultType.isNotEmpty() && resultWithType.isNotEmpty() && !keyboard24Hours) {
            resultWithType = if (startsWithAmPm()) {
                "$resultType $resultString"
            } else {
                "$resultString $resultType"
            }
        }
        keyboardLastResult = resultWithType

        // top bar
        val resultSpannable = SpannableString(resultWithType)

        if (keyboardType() == TimeKeyboardType.DURATION) {
            makeSubtextSmall(resultSpannable, CalUtil.get(requireContext()).hoursAbb)
            makeSubtextSmall(resultSpannable, CalUtil.get(requireContext()).minutesAbb)
        } else {
            makeSubtextSmall(resultSpannable, CalUtil.get(requireContext()).amSymbol)
            makeSubtextSmall(resultSpannable, CalUtil.get(requireContext()).pmSymbol)
        }
        makeSubtextSmall(resultSpannable," ")

        // Only the active segment's label changes; the other keeps its last text.
        if (isSegment1Active()) {
            resultLabel1!!.text = resultSpannable
        } else {
            resultLabel2!!.text = resultSpannable
        }
        // Keeps the header's working duration in step with every label change.
        updateDuration()
    }

    fun startsWithAmPm(): Boolean {
        // Formats 6:00 and checks whether the text starts with the AM symbol, which tells whether
        // this locale puts the marker first.
        val time = TimeInterval().addHours(6).addMinutes(0).formattedTime(requireContext())
        val am = CalUtil.get(requireContext()).amSymbol
        return time.startsWith(am)
    }

    override fun skipDragViews(): ArrayList<*>? {
        // Returns the scrolling views of whichever picker is shown, time picker first; null with
        // the button keyboard.
        if (timePickerHelper != null) {
            return timePickerHelper?.scrollingViews()
        } else if (durationPickerHelper != null) {
            return durationPickerHelper?.scrollingViews()
        }
        return null
    }

    // -------------------------------------------------------------------------
    // MARK: Helper Functions

    fun updateDuration() {
        // Break mode has no working-duration subtitle.
        if (mode == TimeKeyboardMode.MODE_BREAK) {
            headerSubtitle!!.visibility = View.INVISIBLE
        } else {
            // Builds an EventDummy from the edited times, days and all-day flag so
            // workingDurationText can compute the duration from values not yet saved.
            val dummy = EventDummy().apply {
                startTimeDummy = time1.value
                endTimeDummy = time2.value
                dateDummy = startDay.toDateInt()
                endDateDummy = endDay.toDateInt()
                allDayDummy = this@TimeKeyboardFragment.allDay
                if (event?.eventType() == EventType.event) {
                    eventTypeDummy = EventType.event.value
                }
            }

            when {
                // Breaks come from the event when one is set, otherwise from the template, and are
                // copied into a new ArrayList; with no breaks the dummy's list is left as it is.
                event != null -> {
                    if (!event!!.breaks().isEmpty())
                        dummy.breaksDummy = ArrayList(event!!.breaks())
                }
                template != null -> {
                    if (!template!!.breaks().isEmpty())
                        dummy.breaksDummy = ArrayList(template!!.breaks())
                }
            }

            headerSubtitle!!.text = workingDurationText(dummy, requireContext())
        }
    }

    fun makeSubtextSmall(text: SpannableString, subText: String) {
        // Marks only the first occurrence of subText at half size and bold; does nothing when it
        // is absent.
        if (text.indexOf(subText) > -1) {
            val index = text.indexOf(subText)
            text.setSpan(RelativeSizeSpan(0.5f), index, index + subText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(StyleSpan(Typeface.BOLD), index, index + subText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    fun isAllowedInHour(number: Int): Boolean {
        // Decides whether a digit may extend the typed hour. In 24-hour mode any first digit is
        // accepted, and a second one only after 1, or after 2 when below 4, so 23 is the maximum.
        // In 12-hour mode the first digit cannot be 0, and a second one only follows 1 when below
        // 3, giving 10 to 12. A two-digit hour accepts nothing more.
        if (keyboardNumberFull.isEmpty()) {
            return keyboard24Hours || number != 0
        } else if (keyboardNumberFull.length == 1) {
            if (keyboard24Hours) {
                return if (keyboardNumberFull.toInt() == 1) {
                    true
                } else {
                    keyboardNumberFull.toInt() == 2 && number < 4
                }
            } else {
                return keyboardNumberFull.toInt() == 1 && number < 3
            }
        }
        return false
    }
}
