/*
 * Edits two time values in a bottom sheet: the start and end of a shift template or event, or the
 * start and duration of a break. Each value has a result segment, and the active segment drives
 * the input area below it. That area is a button keypad, a wheel picker or, for a break's
 * duration, a duration picker. Typed hour and minute digits build up in keyboardNumberFull and
 * keyboardDecimal; finishKeyboardInput turns them into a TimeInterval, and
 * updateValuesWithKeyboard stores it in time1 or time2 while keeping an event's end from falling
 * before its start. The caller sets template or event, and breakObject in break mode, plus mode
 * and initalSection before the view is created; results go back through the callbacks when dismiss
 * runs.
 */
package app.zentalin.common.ui.keyboard

import android.app.DatePickerDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spanned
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
import app.zentalin.R
import app.zentalin.common.data.dummy.BreakDummy
import app.zentalin.common.data.dummy.EventDummy
import app.zentalin.common.data.dummy.toDomain
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.ui.color.backgroundColor
import app.zentalin.common.ui.color.textColor
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.view.DurationPickerHelper
import app.zentalin.common.ui.view.ImageViewButton
import app.zentalin.common.ui.view.OnDurationChangedCallback
import app.zentalin.common.ui.view.OnTimeButtonCallback
import app.zentalin.common.ui.view.OnTimeChangedCallback
import app.zentalin.common.ui.view.PointView
import app.zentalin.common.ui.view.TimeButtonsHelper
import app.zentalin.common.ui.view.TimePickerHelper
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants.Companion.HOURS_24_TIME_INTERVALL
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.viewUtil
import app.zentalin.event.domain.models.Event
import app.zentalin.event.domain.models.EventType
import app.zentalin.event.domain.models.workingDuration
import app.zentalin.event.domain.models.workingDurationText
import app.zentalin.shared.domain.models.Break
import app.zentalin.shared.domain.models.TemplateEventBase
import app.zentalin.templates.domain.Template
import app.zentalin.templates.domain.newEventFor
import app.zentalin.templates.domain.workingDuration
import java.util.Calendar
import java.util.Date
import kotlin.math.min
import kotlin.math.round

class TimeKeyboardFragment : InteractionFragment() {
    /**
     * Receivers for results. startEndCallback and breakCallback fire only from dismiss.
     * dayCallback fires on every date pick, with the current times and both days. For breaks, the
     * second value passed is a duration, not an end time.
     */
    var startEndCallback: OnStartEndCallback? = null
    var dayCallback: OnDayCallback? = null
    var breakCallback: OnBreakCallback? = null
    /**
     * Only the helper for the input currently shown is non-null. Every setup method clears both
     * first, so updatePickerSelection does nothing while the button keypad is shown.
     */
    private var timePickerHelper: TimePickerHelper? = null
    private var durationPickerHelper: DurationPickerHelper? = null

    /**
     * Swaps the source object and repaints the header only. time1, time2 and the keyboard strings
     * keep their current values.
     */
    fun updateTemplate(template: Template) {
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
     * Does nothing until onCreateView has set mainView and while the fragment is detached. A
     * template takes precedence over an event, and the chosen source supplies the title, header
     * colours and point view. A plain Event type hides the point and moves the title 24dp from the
     * left. Break mode replaces the title after it has been set.
     */
    fun updateHeader() {
        if (mainView != null && context != null) {
            val header = mainView!!.findViewById<ViewGroup>(R.id.time_keyboard_header)
            val pointView = mainView!!.findViewById<PointView>(R.id.time_keyboard_point_view)
            val titleLabel = mainView!!.findViewById<TextView>(R.id.time_keyboard_header_title)
            val title: String?
            val headerEvent: Event?
            if (template != null) {
                title = mainView!!.context.resources.getString(R.string.Shift)
                duration = template!!.workingDuration()
                // The colour helpers and PointView.setup take an Event, so a template is first
                // turned into one for the current day through newEventFor.
                headerEvent = template!!.newEventFor(CalendarDay())
            } else if (event != null) {
                headerEvent = event
                title = event!!.title
                duration = event!!.workingDuration()
                if (event!!.eventType == EventType.Event) {
                    pointView.visibility = View.GONE
                    val titleParams = titleLabel.layoutParams as RelativeLayout.LayoutParams
                    titleParams.leftMargin = requireContext().viewUtil().dpToPx(24F)
                    titleLabel.layoutParams = titleParams
                }
            } else {
                title = ""
                headerEvent = null
            }
            val darkMode = ViewUtil.isDarkMode(requireContext())
            // usePastelColors comes from the preference read in onCreateView, so the header keeps
            // whatever pastel setting was active when the sheet opened.
            val headerBackgroundColor = headerEvent!!.backgroundColor(darkMode, usePastelColors)
            val headerTextColor = headerEvent.textColor(darkMode, usePastelColors)
            pointView.setup(headerEvent)
            titleLabel.text = title
            titleLabel.setTextColor(headerTextColor)
            headerSubtitle.setTextColor(headerTextColor)
            if (mode == TimeKeyboardMode.MODE_BREAK) {
                titleLabel.text = requireContext().resources.getString(R.string.Break)
            }
            ViewUtil.colorBackgroundDrawable(header, headerBackgroundColor)
            if (!darkMode) {
                // Light mode: tint the quick buttons area with a lightened header color
                val quickButtonsHolder = mainView!!.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)
                val quickButtonsBackground = ColorDrawable(headerBackgroundColor)
                quickButtonsBackground.setColorFilter(Color.parseColor("#AEffffff"), PorterDuff.Mode.SRC_OVER)
                quickButtonsHolder.background = quickButtonsBackground
            }
        }
    }

    /**
     * Root of the inflated layout. It is null until onCreateView runs, and the setup methods
     * dereference it with !!, so they may only run after the view exists.
     */
    private var mainView: View? = null
    private var template: Template? = null
    private var breakObject: Break? = null
    private var event: Event? = null
    private var usePastelColors = false

    private lateinit var headerSubtitle: TextView

    private lateinit var resultLabel1: TextView
    private lateinit var resultLabel2: TextView
    private var dateLabel1: TextView? = null
    private var dateLabel2: TextView? = null
    private lateinit var resultHint1: TextView
    private lateinit var resultHint2: TextView
    /**
     * Read from the event only when it is an EventType.Event; otherwise both stay at today's
     * CalendarDay and feed only the duration subtitle.
     */
    private var startDay = CalendarDay()
    private var endDay = CalendarDay()
    /**
     * Copied from an Event so the subtitle's working-duration text treats all-day events the same
     * way the event does.
     */
    private var allDay = false

    /**
     * MODE_BREAK turns segment 2 into a duration, hides the subtitle and relabels the title; set
     * it before the view is created.
     */
    var mode: TimeKeyboardMode = TimeKeyboardMode.MODE_START_END
    private var duration = TimeInterval(0.0)
    /**
     * Work-time flag of a break, loaded from breakObject, toggled by the duration picker's switch
     * and returned through breakCallback.
     */
    private var workTime = false

    /**
     * Committed values of segment 1 and segment 2. In start/end mode both are times of day. In
     * break mode time2 is a length, which the duration inputs cap at HOURS_24_TIME_INTERVALL.
     */
    private var time1 = TimeInterval()
    private var time2 = TimeInterval()

    /**
     * Pending input as strings, so partial entries such as "1" or "14:" can be shown. Either
     * string may be empty mid-entry, and finishKeyboardInput pads them before parsing.
     */
    var keyboardNumberFull = "0"
    var keyboardDecimal = "0"
    /**
     * Only used for the 12-hour clock and time inputs. The hour string then holds 1 to 12, and
     * this flag decides the afternoon offset.
     */
    var keyboardPM = false
    /**
     * Segment opened first: 0 opens segment 1, any other value opens segment 2.
     */
    var initalSection = 0

    private var keyboard24Hours = true

    /**
     * True once the hour part is closed, by ":", by a digit the hour cannot take, or by loading a
     * stored value; after that, digits go into the minutes.
     */
    private var keyboardNumberFullFinished = false
    /**
     * False right after a value is loaded. The next keypad press clears the loaded strings and
     * starts fresh entry, and segment switches only commit input while this is true.
     */
    private var keyboardChanged = false
    private var keyboardLastResult = ""
    /**
     * Raw value of the last loaded or quick-button time. restoreKeyboardSavedHour and
     * restoreKeyboardSavedMinute rebuild the strings from it when entry is abandoned or empty.
     */
    private var keyboardSavedValue = 0.0

    /**
     * Current clock time rounded to five minutes, shown on the second quick button and matched
     * back by its label in timeButtonPressed.
     */
    private var hintTime = TimeInterval()

    /**
     * Builds the sheet, loads the two values from the source and opens the initial segment. If
     * neither a template nor an event is set, nothing can be edited and the sheet closes itself
     * after a short delay.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Both settings are read once per view creation. A change made elsewhere while the sheet
        // is open is not picked up.
        usePastelColors = preferences().pastelTheme
        keyboard24Hours = CalUtil.get(requireContext()).use24Hours
        val view = inflater.inflate(R.layout.time_keyboard_fragment, container, false)
        setupCard(view as ViewGroup)

        mainView = view

        // Templates win over events here too, matching updateHeader. duration is refreshed again
        // there.
        var baseTemplateEvent: TemplateEventBase? = null
        if (template != null) {
            baseTemplateEvent = template!!
            duration = template!!.workingDuration()
        } else if (event != null) {
            baseTemplateEvent = event!!
            duration = event!!.workingDuration()
        }

        // Keep the sheet above the navigation bar
        val slideLayout = view.findViewById<ViewGroup>(R.id.fragment_main)
        val slideFrame = slideLayout.layoutParams as FrameLayout.LayoutParams
        slideFrame.bottomMargin = slideFrame.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        slideLayout.layoutParams = slideFrame

        val shadowView = view.findViewById<ImageView>(R.id.fragment_main_shadow)
        val shadowFrame = shadowView.layoutParams as FrameLayout.LayoutParams
        // The shadow gets the same navigation-bar offset, less 10dp, so it moves together with the
        // sheet.
        shadowFrame.bottomMargin = shadowFrame.bottomMargin + viewUtil().getNaviBarHeight(requireContext()) - viewUtil().dpToPx(10F)
        shadowView.layoutParams = shadowFrame

        headerSubtitle = view.findViewById(R.id.time_keyboard_header_subtitle)

        resultLabel1 = view.findViewById(R.id.time_keyboard_result_label_1)
        resultLabel2 = view.findViewById(R.id.time_keyboard_result_label_2)

        dateLabel1 = view.findViewById(R.id.time_keyboard_result_bottom_1)
        dateLabel2 = view.findViewById(R.id.time_keyboard_result_bottom_2)

        resultHint1 = view.findViewById(R.id.time_keyboard_result_hint_1)
        resultHint2 = view.findViewById(R.id.time_keyboard_result_hint_2)

        // Date labels exist only for events of type Event, and only those labels can change
        // startDay and endDay. Other sources hide the labels and leave both days at today.
        if (event?.eventType == EventType.Event) {
            event?.let {
                allDay = it.allDay
                startDay = it.startDay
                endDay = it.endDay
            }

            updateDateLabels()
            dateLabel1?.setOnClickListener {
                showStartDateDialog()
            }
            dateLabel2?.setOnClickListener {
                showEndDateDialog()
            }
        } else {
            dateLabel1?.visibility = View.GONE
            dateLabel2?.visibility = View.GONE
        }

        (resultLabel1.parent as View).setOnClickListener {
            makeSegment1Active(true)
            updatePickerSelection(true)
        }
        (resultLabel2.parent as View).setOnClickListener {
            makeSegment2Active(true)
            updatePickerSelection(true)
        }

        val quickButtonsHolder = view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)

        val quickButtonsInner = view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_inner)

        if (baseTemplateEvent != null) {
            // breakObject must be set in break mode; the !! throws otherwise. time1 becomes the
            // break start and time2 its duration, while the template or event only supplies
            // colours.
            if (mode == TimeKeyboardMode.MODE_BREAK) {
                resultHint2.text = requireContext().resources.getString(R.string.Duration)
                breakObject!!.let {
                    time1 = TimeInterval(it.startTime)
                    time2 = TimeInterval(it.duration)
                    workTime = it.isWorkTime
                }
            } else {
                time1 = TimeInterval(baseTemplateEvent.startTime)
                time2 = TimeInterval(baseTemplateEvent.endTime)
            }

            // In dark mode the quick-button row uses theme colours, and its inner part is inset by
            // one lineHeight at top and bottom. In light mode the header-based tint is applied
            // later by updateHeader.
            if (ViewUtil.isDarkMode(requireContext())) {
                quickButtonsHolder.setBackgroundColor(
                    ViewUtil.getStyledColor(
                        R.attr.background,
                        requireContext()
                    )
                )
                quickButtonsInner.setBackgroundColor(
                    ViewUtil.getStyledColor(
                        R.attr.backgroundCard,
                        requireContext()
                    )
                )

                val innerFrame = quickButtonsInner.layoutParams as FrameLayout.LayoutParams
                innerFrame.topMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
                innerFrame.bottomMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
                quickButtonsInner.layoutParams = innerFrame
            } else {
                quickButtonsInner.setBackgroundColor(Color.parseColor("#AAffffff"))
            }

            val calendar = Calendar.getInstance()
            calendar.time = Date()
            var hour = calendar.get(Calendar.HOUR_OF_DAY)
            // Rounds to the nearest five minutes. For example, 14:37 gives 37/5 = 7.4, which
            // rounds to 7 and becomes 35 minutes; 14:58 gives 11.6, which rounds to 12, so 60
            // minutes are added to hour 14, giving 15:00.
            var roundMinute = round(calendar.get(Calendar.MINUTE) / 5.0).toInt() * 5
            hintTime = TimeInterval().addHours(hour).addMinutes(roundMinute)


            // The other segment is activated first without building an input, only so that its
            // label gets filled. The wanted segment is then activated with its input built, so
            // both labels show text and the input ends up on initalSection.
            // updateKeyboardResultLabel writes to whichever segment is active at that moment.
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

            // Runs after the times are loaded, so the header colours and the working-duration
            // subtitle reflect the values being edited.
            updateHeader()
            updateDuration()

            return view
        }

        // Nothing to edit, close the keyboard again
        Handler(Looper.getMainLooper()).postDelayed({ dismiss() }, 200L)
        return view
    }

    /**
     * Lets the user pick the start date of an Event.
     */
    fun showStartDateDialog() {
        DatePickerDialog(
            requireContext(),
            if (ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                startDay = CalendarDay(dayOfMonth, monthOfYear + 1, year)
                // DatePickerDialog months count from 0 and CalendarDay months from 1, hence the +1
                // here and the -1 for the initial selection. A start date after the end date drags
                // the end date along, so the span never becomes negative.
                if (endDay.toDateInt() < startDay.toDateInt()) {
                    endDay = startDay
                }
                if (isEventStartTimeAfterEndTime()) {
                    endDay = startDay.calendarDayByAdding(1)
                }
                // Reports right away, unlike the times, which are only reported on dismiss.
                dayCallback?.dayCallback(time1, time2, startDay, endDay)
                dialog?.hide()
                updateDateLabels()
                updateDuration()
            }, startDay.year, startDay.month - 1, startDay.number
        ).show()
    }

    /**
     * Mirror of showStartDateDialog: an end date before the start date pulls the start date back
     * to it.
     */
    fun showEndDateDialog() {
        DatePickerDialog(
            requireContext(),
            if (ViewUtil.isDarkMode(requireContext())) R.style.Calendar_Dark else R.style.Calendar,
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                endDay = CalendarDay(dayOfMonth, monthOfYear + 1, year)
                if (endDay.toDateInt() < startDay.toDateInt()) {
                    startDay = endDay
                }
                dayCallback?.dayCallback(time1, time2, startDay, endDay)
                dialog?.hide()
                updateDateLabels()
                updateDuration()
            }, endDay.year, endDay.month - 1, endDay.number
        ).show()
    }

    /**
     * Both labels are null when the layout lacks them, so the safe calls skip the update.
     */
    fun updateDateLabels() {
        dateLabel1?.text = startDay.formattedDate()
        dateLabel2?.text = endDay.formattedDate()
    }

    /**
     * Only segment 2 in break mode edits a length. Everything else is a time of day, which changes
     * padding, 12-hour handling and label formatting elsewhere.
     */
    fun keyboardType(): TimeKeyboardType {
        if (!isSegment1Active() && mode == TimeKeyboardMode.MODE_BREAK) {
            return TimeKeyboardType.DURATION
        }
        return TimeKeyboardType.TIME
    }

    /**
     * The break duration always uses the duration picker. Time inputs follow the stored
     * preference, which setupPickerKeyboard and setupButtonKeyboard write each time they run, so
     * the last choice sticks across openings.
     */
    fun setupKeyboard() {
        if (!isSegment1Active() && mode == TimeKeyboardMode.MODE_BREAK) {
            setupDurationKeyboard()
            return
        }
        if (Preferences.get(requireContext()).timeButtonKeyboard) {
            setupButtonKeyboard()
        } else {
            setupPickerKeyboard()
        }
    }

    /**
     * The active segment is read from view state: each makeSegment method disables its own
     * container and enables the other. Before either has run, both containers are enabled and
     * segment 1 counts as active.
     */
    fun isSegment1Active(): Boolean {
        return (resultLabel2.parent as View).isEnabled
    }

    /**
     * Pending typed input is committed first, while isSegment1Active still reports the segment
     * being left; toggling enabled states first would store it into the wrong value. The keyboard
     * strings are then reloaded from time1 after the input area is rebuilt.
     */
    fun makeSegment1Active(loadKeyboard: Boolean) {
        if (keyboardChanged) {
            updateValuesWithKeyboard()
        }

        resultLabel2.alpha = 0.35f
        resultHint2.alpha = 0.35f
        (resultLabel1.parent as View).isEnabled = false
        resultLabel1.alpha = 1f
        resultHint1.alpha = 1f
        (resultLabel2.parent as View).isEnabled = true
        if (loadKeyboard) {
            setupKeyboard()
        }
        initTimeKeyboardWithTime(time1)
    }

    fun makeSegment2Active(loadKeyboard: Boolean) {
        if (keyboardChanged) {
            updateValuesWithKeyboard()
        }

        resultLabel1.alpha = 0.35f
        resultHint1.alpha = 0.35f
        (resultLabel2.parent as View).isEnabled = false
        resultLabel2.alpha = 1f
        resultHint2.alpha = 1f
        (resultLabel1.parent as View).isEnabled = true
        if (loadKeyboard) {
            setupKeyboard()
        }
        initTimeKeyboardWithTime(time2)
    }

    /**
     * Rebuilds the hour string from keyboardSavedValue. On the 12-hour clock, 0 becomes 12 AM, 12
     * stays 12 PM and 15 becomes 3 PM. On the 24-hour clock single digits are padded, so 7 becomes
     * "07". Durations stay unpadded, and exactly HOURS_24_TIME_INTERVALL is shown as 24.
     */
    fun restoreKeyboardSavedHour() {
        val timeInterval = TimeInterval(keyboardSavedValue)
        var value = timeInterval.getHourComponent()
        if (keyboardType() == TimeKeyboardType.TIME) {
            if (!keyboard24Hours) {
                keyboardPM = false
                if (value >= 12) {
                    keyboardPM = true
                }
                if (value == 0) {
                    keyboardPM = false
                    value = 12
                } else if (value > 12) {
                    value -= 12
                }
                keyboardNumberFull = StringBuilder().append(value).toString()
            } else {
                keyboardNumberFull = StringBuilder().append(value).toString()
                if (keyboardNumberFull.length == 1) {
                    keyboardNumberFull = "0" + keyboardNumberFull
                }
            }
        } else if (timeInterval.getValue() == HOURS_24_TIME_INTERVALL) {
            keyboardNumberFull = StringBuilder().append(24).toString()
        } else {
            keyboardNumberFull = StringBuilder().append(value).toString()
        }
    }

    /**
     * Minutes are always two digits, so 5 becomes "05", which finishKeyboardInput and the label
     * depend on.
     */
    fun restoreKeyboardSavedMinute() {
        val timeInterval = TimeInterval(keyboardSavedValue)
        val value = timeInterval.getMinuteComponent()
        if (value < 10) {
            keyboardDecimal = "0" + StringBuilder().append(value).toString()
        } else {
            keyboardDecimal = StringBuilder().append(value).toString()
        }
    }

    /**
     * Handles the quick-button row for times. Pending typed input is committed into a value first,
     * and that value is then adjusted.
     */
    fun timeButtonPressed(view: TextView) {
        val buttonDigit = view.text.toString()
        var timeInterval = finishKeyboardInput()
        // Steps wrap around midnight in both directions: 23:59 plus one minute reaches
        // HOURS_24_TIME_INTERVALL and becomes 0:00, while 0:00 minus one minute becomes 23:59.
        if ("+1m" == buttonDigit) {
            timeInterval = timeInterval.addMinutes(1)
            if (timeInterval.getValue() >= HOURS_24_TIME_INTERVALL) {
                timeInterval = TimeInterval(timeInterval.getValue() - HOURS_24_TIME_INTERVALL)
            }
        } else if ("-1m" == buttonDigit) {
            timeInterval = timeInterval.addMinutes(-1)
            if (timeInterval.getValue() < 0.0) {
                timeInterval = TimeInterval(HOURS_24_TIME_INTERVALL + timeInterval.getValue())
            }
        } else if (hintTime.formattedTime(view.context) == buttonDigit) {
            // The hint button is recognised by comparing its label with hintTime formatted the
            // same way as in setupTimeQuickButtons.
            timeInterval = hintTime
        }
        // The chosen value goes through the saved-value path, so the strings, the stored time, the
        // label and the picker all agree.
        keyboardSavedValue = timeInterval.getValue()
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()
        updateValuesWithKeyboard()
        updateKeyboardResultLabel()
        updatePickerSelection(true)
    }

    /**
     * Moves the visible picker to the active segment's committed value. With the button keypad
     * both helpers are null and nothing happens.
     */
    fun updatePickerSelection(animate: Boolean) {
        if (keyboardType() == TimeKeyboardType.DURATION) {
            if (durationPickerHelper != null) {
                durationPickerHelper!!.updatePicker(time2, animate)
            }
        } else {
            val isS1active = isSegment1Active()
            if (isS1active) {
                if (timePickerHelper != null) {
                    timePickerHelper!!.updatePicker(time1, animate)
                }
            } else {
                if (timePickerHelper != null) {
                    timePickerHelper!!.updatePicker(time2, animate)
                }
            }
        }
    }

    /**
     * Replaces the quick-button row with the time variant. Buttons 1 to 3 feed timeButtonPressed
     * by their label text, and button 4 switches to the other time input based on the stored
     * preference.
     */
    fun setupTimeQuickButtons() {
        val view = mainView!!

        // Settings buttons input
        val quickButtonsInner = view.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
        quickButtonsInner.removeAllViews()
        View.inflate(view.context, R.layout.time_keyboard_quick_time, quickButtonsInner)
        val quickButton1 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_1)
        val quickButton2 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_2)
        val quickButton3 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_3)
        val quickButton4 = view.findViewById<ImageViewButton>(R.id.time_keyboard_quick_button_4)
        quickButton1.setOnClickListener { v -> timeButtonPressed(quickButton1) }
        quickButton2.setOnClickListener { v -> timeButtonPressed(quickButton2) }
        quickButton3.setOnClickListener { v -> timeButtonPressed(quickButton3) }
        quickButton4.setOnClickListener { v ->
            if (Preferences.get(requireContext()).timeButtonKeyboard) {
                setupPickerKeyboard()
            } else {
                setupButtonKeyboard()
            }
        }
        // Sets the label that timeButtonPressed compares against, so both must format hintTime
        // identically.
        quickButton2.text = hintTime.formattedTime(view.context)
        ViewUtil.colorImageSecondary(quickButton4, R.drawable.keyboard_buttons, requireContext())
    }

    // Duration keyboard with quick buttons
    fun durationButtonPressed(view: TextView) {
        val buttonDigit = view.text.toString()
        var timeInterval = finishKeyboardInput()
        if ("+1m" == buttonDigit) {
            timeInterval = TimeInterval(min(timeInterval.getValue() + TimeInterval().addMinutes(1).getValue(), HOURS_24_TIME_INTERVALL))
        } else if ("+5m" == buttonDigit) {
            timeInterval = TimeInterval(min(timeInterval.getValue() + TimeInterval().addMinutes(5).getValue(), HOURS_24_TIME_INTERVALL))
        } else if ("+30m" == buttonDigit) {
            timeInterval = TimeInterval(min(timeInterval.getValue() + TimeInterval().addMinutes(30).getValue(), HOURS_24_TIME_INTERVALL))
        } else if ("0" == buttonDigit) {
            timeInterval = TimeInterval()
        }
        keyboardSavedValue = timeInterval.getValue()
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()
        updateValuesWithKeyboard()
        updateKeyboardResultLabel()
        updatePickerSelection(true)
    }

    /**
     * Shows the wheel picker for times and stores the choice, so later openings use the picker
     * too.
     */
    fun setupPickerKeyboard() {
        timePickerHelper = null
        durationPickerHelper = null

        val view = mainView!!
        Preferences.get(requireContext()).timeButtonKeyboard = false
        setupTimeQuickButtons()
        val timeInput = view.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        timeInput.removeAllViews()
        View.inflate(view.context, R.layout.time_picker_view, timeInput)
        val ok = view.findViewById<TextView>(R.id.time_keyboard_ok_button)
        ok.setOnClickListener { v -> dismiss() }
        var timeInterval = time1
        if (!isSegment1Active()) {
            timeInterval = time2
        }
        val quickButton4picker = view.findViewById<ImageViewButton>(R.id.time_keyboard_quick_button_4)
        // Button 4 now shows the keypad icon, since tapping it switches to the button keypad.
        quickButton4picker.setImageDrawable(view.context.getDrawable(R.drawable.keyboard_buttons))

        Log.d("setup time " + timeInterval.formattedTime(view.context))
        val picker0 = view.findViewById<Gallery>(R.id.picker_0)
        val picker1 = view.findViewById<Gallery>(R.id.picker_1)
        val picker2 = view.findViewById<Gallery>(R.id.picker_2)
        timePickerHelper = TimePickerHelper(picker0, picker1, picker2, timeInterval)
        // Each wheel change writes its part into the strings and commits at once, so time1 or
        // time2 always follows the wheels without an OK press.
        timePickerHelper!!.setOnTimeChangedCallback(object: OnTimeChangedCallback {
            override fun onHourChanged(value: String) {
                keyboardNumberFull = value
                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }

            override fun onMinuteChanged(value: String) {
                keyboardDecimal = value
                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }

            override fun onAMChanged(value: Boolean) {
                // The callback reports whether AM is selected, so PM is its negation.
                keyboardPM = !value
                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }
        })
    }

    /**
     * Shows the duration picker for a break's length. Unlike the time inputs, it does not change
     * the stored keyboard preference.
     */
    fun setupDurationKeyboard() {
        timePickerHelper = null
        durationPickerHelper = null

        val view = mainView!!

        // Settings buttons input
        val quickButtonsInner = view.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
        quickButtonsInner.removeAllViews()
        View.inflate(view.context, R.layout.time_keyboard_quick_break, quickButtonsInner)
        val quickButton1 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_1)
        val quickButton2 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_2)
        val quickButton3 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_3)
        val quickButton4 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_4)
        quickButton1.setOnClickListener { v -> durationButtonPressed(quickButton1) }
        quickButton2.setOnClickListener { v -> durationButtonPressed(quickButton2) }
        quickButton3.setOnClickListener { v -> durationButtonPressed(quickButton3) }
        quickButton4.setOnClickListener { v -> durationButtonPressed(quickButton4) }

        val durationKeyboard = view.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        durationKeyboard.removeAllViews()
        View.inflate(view.context, R.layout.duration_picker_view, durationKeyboard)
        val workTimeFrame = view.findViewById<ViewGroup>(R.id.duration_picker_switch_frame)
        workTimeFrame.setBackgroundColor(
            ViewUtil.getStyledColor(
                R.attr.backgroundCard,
                requireContext()
            ))
        workTimeFrame.setOnClickListener{
            // Consume clicks so they don't reach the views below
        }
        val switch = view.findViewById<Switch>(R.id.duration_picker_switch)
        // The listener is removed before isChecked is restored, so loading workTime does not run a
        // listener. jumpDrawablesToCurrentState then skips the toggle animation.
        switch.setOnCheckedChangeListener(null)
        switch.isChecked = workTime
        switch.jumpDrawablesToCurrentState()
        switch.setOnCheckedChangeListener { compoundButton, value ->
            workTime = value
        }

        val ok = view.findViewById<TextView>(R.id.time_keyboard_ok_button)
        ok.setOnClickListener { v -> dismiss() }

        val timeInterval = time2
        Log.d("setup time " + timeInterval.formattedDurationHours(view.context))
        val picker0 = view.findViewById<Gallery>(R.id.picker_0)
        val picker1 = view.findViewById<Gallery>(R.id.picker_1)
        // The picker starts at time2 and is bounded by HOURS_24_TIME_INTERVALL, matching the cap
        // on the quick buttons.
        durationPickerHelper = DurationPickerHelper(picker0, picker1, time2, HOURS_24_TIME_INTERVALL)
        durationPickerHelper!!.setCallback(object: OnDurationChangedCallback {
            override fun onDurationChanged(duration: TimeInterval) {
                // A full day is written as "24"/"00" directly instead of through getHourComponent
                // and getMinuteComponent. Minutes are padded to two digits, while hours are left
                // as they come.
                if (duration.value >= HOURS_24_TIME_INTERVALL) {
                    keyboardNumberFull = "24"
                    keyboardDecimal = "00"
                } else {
                    keyboardNumberFull = duration.getHourComponent().toString()
                    keyboardDecimal = duration.getMinuteComponent().toString()
                }
                if (keyboardDecimal.length == 1) {
                    keyboardDecimal = "0" + keyboardDecimal
                }

                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }
        })
    }

    /**
     * Shows the digit keypad and stores the choice. Keys arrive as label strings through
     * TimeButtonsHelper.
     */
    fun setupButtonKeyboard() {
        timePickerHelper = null
        durationPickerHelper = null

        val view = mainView!!
        Preferences.get(requireContext()).timeButtonKeyboard = true
        setupTimeQuickButtons()
        val timeInput = view.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        timeInput.removeAllViews()
        View.inflate(view.context, R.layout.time_buttons_view, timeInput)
        var timeInterval = time1
        if (!isSegment1Active()) {
            timeInterval = time2
        }
        val quickButton4picker = view.findViewById<ImageViewButton>(R.id.time_keyboard_quick_button_4)
        quickButton4picker.setImageDrawable(view.context.getDrawable(R.drawable.keyboard_picker))
        Log.d("setup time " + timeInterval.formattedTime(view.context))
        val timeButtonsHelper = TimeButtonsHelper(view, timeInterval, false)
        timeButtonsHelper.setCallback(object: OnTimeButtonCallback {
            override fun onTimeButtonCallback(buttonDigit: String) {
                // OK commits the pending digits before dismissing, so the reported value includes
                // a partly typed entry.
                if (buttonDigit == "OK") {
                    updateValuesWithKeyboard()
                    updateKeyboardResultLabel()
                    dismiss()
                } else {
                    timeButtonPressed(buttonDigit)
                }
            }

        })
    }

    /**
     * Reports time1 and time2 exactly as last committed to every callback that is set; it does not
     * call updateValuesWithKeyboard itself. In break mode, time2 is the duration.
     */
    override fun dismiss() {
        startEndCallback?.startEndCallback(time1, time2)
        breakCallback?.breakCallback(time1, time2, workTime)

        super.dismiss()
    }

    /**
     * Keypad state machine. Digits fill the hour until isAllowedInHour refuses one, then fill the
     * minutes. ":" closes the hour, AC clears the entry, and AM/PM set the meridiem. The value is
     * committed only once the hour is closed and both minute digits are present.
     */
    fun timeButtonPressed(buttonDigit: String) {
        // The first key after a value was loaded starts a fresh entry instead of appending to the
        // loaded digits.
        if (!keyboardChanged) {
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        }
        if ("AC" == buttonDigit) {
            keyboardChanged = true
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        } else if (":" == buttonDigit) {
            // A second ":" after the hour is closed clears only the minutes. Otherwise ":" closes
            // the hour, filling in 0 (or 12 on the 12-hour clock) when the hour is empty. As the
            // very first key after loading, it leaves the hour empty.
            if (keyboardNumberFullFinished) {
                keyboardChanged = true
                keyboardDecimal = ""
            } else {
                keyboardNumberFullFinished = true
                if ((keyboardChanged || keyboardNumberFull.length != 0 || keyboardDecimal.length != 0)
                    && keyboardNumberFull.length == 0
                ) {
                    if (keyboard24Hours) {
                        keyboardNumberFull = "0"
                    } else {
                        keyboardNumberFull = "12"
                    }
                }
            }
        } else if (CalUtil.get(requireContext()).amSymbol == buttonDigit) {
            // If nothing has been typed, the loaded time is restored first, so tapping AM or PM
            // only moves that time between morning and afternoon.
            if (!keyboardChanged) {
                restoreKeyboardSavedMinute()
                restoreKeyboardSavedHour()
            }
            keyboardPM = false
            updateValuesWithKeyboard()
        } else if (CalUtil.get(requireContext()).pmSymbol == buttonDigit) {
            if (!keyboardChanged) {
                restoreKeyboardSavedMinute()
                restoreKeyboardSavedHour()
            }
            keyboardPM = true
            updateValuesWithKeyboard()
        } else {
            // Any key that is not AC, ":" or a meridiem symbol is parsed as a digit.
            val digit = buttonDigit.toInt()
            keyboardChanged = true
            if (isAllowedInHour(digit) && !keyboardNumberFullFinished) {
                if (keyboardNumberFull.length == 0) {
                    keyboardNumberFull = buttonDigit
                } else {
                    keyboardNumberFull = keyboardNumberFull + buttonDigit
                }
            } else {
                // In 24-hour mode, typing "1","4","3","0" gives hour "14"; then 3 is refused by
                // the hour and starts the minutes, and "30" completes 14:30. In 12-hour mode, a
                // leading 0 is refused, so the hour becomes "12" and the 0 starts the minutes.
                keyboardNumberFullFinished = true
                if (!keyboard24Hours && keyboardNumberFull.length == 0) {
                    keyboardNumberFull = "12"
                }
                if (keyboardDecimal.length == 0) {
                    // A first minute digit of 6 to 9 cannot be a tens digit, so it completes the
                    // minutes at once: 7 becomes "07". Digits 0 to 5 wait for a second digit. Once
                    // two minute digits exist, further digits are ignored.
                    if (digit < 6) {
                        keyboardDecimal = buttonDigit
                    } else {
                        keyboardDecimal = "0$buttonDigit"
                    }
                } else if (keyboardDecimal.length == 1) {
                    keyboardDecimal = keyboardDecimal + buttonDigit
                }
            }
        }
        // Only a complete entry is committed. Partial input just updates the label until a segment
        // switch, OK or a quick button runs finishKeyboardInput.
        if (keyboardNumberFullFinished && keyboardDecimal.length == 2) {
            updateValuesWithKeyboard()
        }
        updateKeyboardResultLabel()
    }

    /**
     * Loads a stored value as if it were a finished entry: the hour is closed and nothing is
     * changed, so the next keypad press replaces it rather than extending it.
     */
    fun initTimeKeyboardWithTime(timeInterval: TimeInterval) {
        keyboardDecimal = ""
        keyboardNumberFull = ""
        keyboardNumberFullFinished = true
        keyboardChanged = false
        keyboardSavedValue = timeInterval.getValue()
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()
        updateKeyboardResultLabel()
    }

    /**
     * Only events of type Event are checked; templates and breaks may cross midnight freely. The
     * end is moved forward by 24 hours per unit of toDateInt difference. When the dates differ by
     * 1, start 22:00 and end 06:00 compares 22:00 against 30:00, so the start is not after the
     * end.
     */
    fun isEventStartTimeAfterEndTime(): Boolean {
        if (event?.eventType == EventType.Event) {
            val daySpan = endDay.toDateInt() - startDay.toDateInt()
            if (time1.compareTo(time2.plus(TimeInterval(daySpan * 24, 0, 0))) > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Commits the strings to the active segment, then keeps an Event's end from falling before its
     * start.
     */
    fun updateValuesWithKeyboard() {
        // Captured before time1 changes, so editing the start can shift the end by the old length.
        val previousDuration = time2.minus(time1)
        if (isSegment1Active()) {
            time1 = finishKeyboardInput()

            if (isEventStartTimeAfterEndTime()) {
                val equalizedTime = time1.plus(previousDuration)

                // Example: with start 08:00 and end 09:00, a new start of 10:00 adds the old hour,
                // giving end 11:00 on the same day. With start 09:00 and end 17:00, a new start of
                // 20:00 would give 28:00, a full day, so the end collapses onto the new start and
                // its day instead.
                if (equalizedTime.getDays() < 1) {
                    time2 = TimeInterval(equalizedTime.getHourComponent(), equalizedTime.getMinuteComponent(), equalizedTime.getSecondComponent())
                    endDay = endDay.calendarDayByAdding(equalizedTime.getDays())
                } else {
                    time2 = time1
                    endDay = startDay
                }
                updateDateLabels()
                // Passing false sends this refresh to segment 2's label, because the active
                // segment stays 1 while time2 has changed. The strings are loaded from time2 for
                // this and put back afterwards.
                val savedNumberFull = keyboardNumberFull
                val savedDecimal = keyboardDecimal
                val savedPM = keyboardPM
                val savedValue = keyboardSavedValue
                keyboardSavedValue = time2.getValue()
                restoreKeyboardSavedHour()
                restoreKeyboardSavedMinute()
                updateKeyboardResultLabel(false)
                keyboardNumberFull = savedNumberFull
                keyboardDecimal = savedDecimal
                keyboardPM = savedPM
                keyboardSavedValue = savedValue
            }
        } else {
            time2 = finishKeyboardInput()

            // When the end is moved before the start, the start simply collapses onto the end,
            // with no duration kept.
            if (isEventStartTimeAfterEndTime()) {
                time1 = time2
                startDay = endDay
                updateDateLabels()
                updateKeyboardResultLabel(true)
            }
        }
    }

    /**
     * Turns the pending strings into a TimeInterval. An empty hour falls back to the saved value.
     * Minutes are padded on the right, so a lone "3" means 30 and an empty string means 00.
     */
    fun finishKeyboardInput(): TimeInterval {
        if (keyboardNumberFull.length == 0) {
            restoreKeyboardSavedMinute()
            restoreKeyboardSavedHour()
        } else if (keyboardDecimal.length == 0) {
            keyboardDecimal = "00"
        } else if (keyboardDecimal.length == 1) {
            keyboardDecimal = keyboardDecimal + "0"
        }
        updateKeyboardResultLabel()
        val minute = keyboardDecimal.toInt()
        var hour = keyboardNumberFull.toInt()
        // 12-hour times are converted to a 0 to 23 hour: 12 AM becomes 0, 12 PM stays 12 and 7 PM
        // becomes 19. Durations skip this step.
        if (!keyboard24Hours && keyboardType() == TimeKeyboardType.TIME) {
            if (!keyboardPM && hour == 12) {
                hour = 0
            }
            if (keyboardPM && hour != 12) {
                hour += 12
            }
        }
        return TimeInterval().addHours(hour).addMinutes(minute)
    }

    /**
     * Renders the entry into a segment label. section1Active overrides the target when a change in
     * updateValuesWithKeyboard touched the other segment. Every call also refreshes the duration
     * subtitle.
     */
    fun updateKeyboardResultLabel(section1Active: Boolean? = null) {

        var result: String
        var amPM = ""
        // Durations show the committed time2, formatted with hour and minute abbreviations, rather
        // than the raw strings.
        if (keyboardType() == TimeKeyboardType.DURATION) {
            result = time2.formattedDurationHours(requireContext())
        } else {
            if (keyboardDecimal.length > 0) {
                if (keyboard24Hours) {
                    result = keyboardNumberFull + ":" + keyboardDecimal
                } else {
                    if (keyboardPM) {
                        result = keyboardNumberFull + ":" + keyboardDecimal
                        amPM = CalUtil.get(requireContext()).pmSymbol
                    } else {
                        result = keyboardNumberFull + ":" + keyboardDecimal
                        amPM = CalUtil.get(requireContext()).amSymbol
                    }
                }
            } else {
                result = keyboardNumberFull
                // A trailing ":" tells the user the hour is closed and minutes are expected next.
                if (keyboardNumberFullFinished) {
                    result = "$result:"
                }
                if (!keyboard24Hours) {
                    if (keyboardPM) {
                        amPM = CalUtil.get(requireContext()).pmSymbol
                    } else {
                        amPM = CalUtil.get(requireContext()).amSymbol
                    }
                }
            }
            // The meridiem goes before or after the digits to match how the app's time formatter
            // orders it.
            if (amPM.isNotEmpty() && result.isNotEmpty() && !keyboard24Hours) {
                if (startsWithAmPm()) {
                    result = "$amPM $result"
                } else {
                    result = "$result $amPM"
                }
            }
        }
        keyboardLastResult = result
        // Only the first occurrence of each symbol and of a space is shrunk to half size and
        // bolded, so the digits stay dominant.
        val spanStr = SpannableString(result)
        if (keyboardType() == TimeKeyboardType.DURATION) {
            makeSubtextSmall(spanStr, CalUtil.get(requireContext()).hoursAbb)
            makeSubtextSmall(spanStr, CalUtil.get(requireContext()).minutesAbb)
        } else {
            makeSubtextSmall(spanStr, CalUtil.get(requireContext()).amSymbol)
            makeSubtextSmall(spanStr, CalUtil.get(requireContext()).pmSymbol)
        }
        makeSubtextSmall(spanStr, " ")

        if (section1Active ?: isSegment1Active()) {
            resultLabel1.text = spanStr
        } else {
            resultLabel2.text = spanStr
        }
        updateDuration()
    }

    /**
     * Formats 06:00 and checks whether the text begins with the AM symbol, which shows whether the
     * current format puts the meridiem first.
     */
    fun startsWithAmPm(): Boolean {
        val calTime = TimeInterval().addHours(6).addMinutes(0)
        val timeString = calTime.formattedTime(requireContext())
        return timeString.startsWith(CalUtil.get(requireContext()).amSymbol)
    }

    /**
     * Builds a throwaway EventDummy from the current times, days and the source's breaks, converts
     * it to a domain event and shows its working-duration text. Break mode hides the subtitle
     * because time2 is not an end time there.
     */
    fun updateDuration() {
        if (mode == TimeKeyboardMode.MODE_BREAK) {
            headerSubtitle.visibility = View.INVISIBLE
            return
        }
        val eventDummy = EventDummy()
        eventDummy.startTime = time1.getValue()
        eventDummy.endTime = time2.getValue()
        eventDummy.date = startDay.toDateInt()
        eventDummy.endDate = endDay.toDateInt()
        eventDummy.allDay = allDay

        // Only events of type Event set the event type, and other sources keep the dummy's
        // default, which can change how working duration is counted.
        if (event?.eventType == EventType.Event) {
            eventDummy.eventType = EventType.Event.value
        }

        // Breaks are copied from the event, or else the template. An empty list leaves the dummy's
        // default breaks untouched.
        if (event != null) {
            val breaks = event!!.breaks
            if (breaks.isNotEmpty()) {
                val breakDummies = ArrayList<BreakDummy>()
                for (breakObject in breaks) {
                    breakDummies.add(BreakDummy(breakObject))
                }
                eventDummy.breaks = ArrayList<BreakDummy>(breakDummies)
            }
        } else if (template != null) {
            val breaks = template!!.breaks
            if (breaks.isNotEmpty()) {
                val breakDummies = ArrayList<BreakDummy>()
                for (breakObject in breaks) {
                    breakDummies.add(BreakDummy(breakObject))
                }
                eventDummy.breaks = ArrayList<BreakDummy>(breakDummies)
            }
        }
        val event = eventDummy.toDomain()
        headerSubtitle.text = event.workingDurationText(requireContext())
    }

    /**
     * Matches by indexOf, so only the first match is styled, and a missing symbol leaves the text
     * unchanged.
     */
    fun makeSubtextSmall(spannable: SpannableString, subText: String) {
        if (spannable.indexOf(subText) > -1) {
            val start = spannable.indexOf(subText)
            val end = start + subText.length
            spannable.setSpan(
                RelativeSizeSpan(.5f),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(
                StyleSpan(android.graphics.Typeface.BOLD),
                start,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * Decides whether a digit still belongs to the hour. A two-digit hour never takes another
     * digit, and neither does a one-digit hour other than those checked below.
     */
    fun isAllowedInHour(value: Int): Boolean {
        // The 24-hour clock accepts any first digit; the 12-hour clock refuses 0, since its hours
        // run from 1 to 12.
        if (keyboardNumberFull.length == 0) {
            return keyboard24Hours || value != 0
        } else if (keyboardNumberFull.length == 1) {
            // After "1" any digit fits, making 10 to 19; after "2" only 0 to 3 fit, making 20 to
            // 23. After "0" or 3 to 9 the next digit goes to the minutes, so "0","8" gives 0:08.
            if (keyboard24Hours) {
                if (keyboardNumberFull.toInt() == 1) {
                    return true
                } else if (keyboardNumberFull.toInt() == 2 && value < 4) {
                    return true
                }
            } else {
                // On the 12-hour clock only 10, 11 and 12 can have two digits.
                if (keyboardNumberFull.toInt() == 1 && value < 3) {
                    return true
                }
            }
        }

        return false
    }
}
