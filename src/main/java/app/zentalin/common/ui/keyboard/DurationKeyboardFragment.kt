/*
 * Runs a bottom-sheet keyboard for entering a duration in one of two modes: hours and minutes
 * picked on two wheel pickers with quick ± buttons, or decimal hours typed on a button pad. Input
 * is held as two digit strings, whole hours and a fraction or minute part, and finishKeyboardInput
 * turns them into the numeric duration. Every input path rewrites those strings, recomputes
 * duration through updateValuesWithKeyboard and redraws the label. One of the init methods must
 * run before the view is created, because onCreateView reads the mode and headline. dismiss hands
 * the final duration to the callback that matches the mode.
 */
package app.zentalin.common.ui.keyboard

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.zentalin.R
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.view.DurationPickerHelper
import app.zentalin.common.ui.view.OnDurationChangedCallback
import app.zentalin.common.ui.view.OnTimeButtonCallback
import app.zentalin.common.ui.view.TimeButtonsHelper
import app.zentalin.common.ui.view.gallery.Gallery
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.TimeInterval
import app.zentalin.common.utils.ViewUtil
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The mode chosen by initDecimal or initHoursAndMinutes decides which input view setupKeyboard
 * builds and which callback dismiss fires.
 */
class DurationKeyboardFragment : InteractionFragment() {

    private var headline = ""
    /**
     * The current result, rebuilt from the keyboard strings by updateValuesWithKeyboard. In
     * hours-and-minutes mode it is a TimeInterval value in seconds; in decimal mode it is hours
     * with a fraction, such as 2.5.
     */
    private var duration: Double = 0.0
    private var mode = DurationKeyboardType.HOURS_AND_MINUTES
    /**
     * Upper bound in seconds; it is divided by 60 twice to get whole hours, and both quick buttons
     * and picker callbacks clamp to it.
     */
    var maxHours: Double = Constants.HOURS_24_TIME_INTERVALL

    /**
     * Whole-hour digits as typed or restored; the pad caps them at three characters and they may
     * be empty while typing.
     */
    var keyboardNumberFull = "0"
    /**
     * Minutes in hours-and-minutes mode, or fractional digits in decimal mode; at most two
     * characters, and it may be empty.
     */
    var keyboardDecimal = "0"
    /**
     * Seconds value that the restore methods turn back into keyboard strings; only
     * durationButtonPressed sets it.
     */
    private var keyboardSavedValue = 0.0
    /**
     * True once the decimal separator is pressed, so later digits go into keyboardDecimal instead
     * of the hours.
     */
    private var keyboardNumberFullFinished = false
    /**
     * Stays false until the first pad key, which wipes the preset strings so typing replaces the
     * initial value instead of appending to it.
     */
    private var keyboardChanged = false
    private var keyboardLastResult = ""
    /**
     * Makes the label show a trailing separator after it is pressed and before any fraction digit
     * is typed.
     */
    private var showDecimalSeperator = false

    private lateinit var mainView: View
    /**
     * Stays null in decimal mode, which makes updatePickerSelection a no-op there.
     */
    private var durationPickerHelper: DurationPickerHelper? = null
    private lateinit var resultLabel: TextView
    private var resultHint: TextView? = null
    var hoursAndMinutesCallback: HoursAndMinutesCallback? = null
    var decimalCallback: DecimalCallback? = null

    /**
     * The callback runs before super.dismiss, so the receiver gets the duration while this
     * fragment still holds it. Only the callback for the current mode is called.
     */
    override fun dismiss() {
        if (mode == DurationKeyboardType.HOURS_AND_MINUTES) {
            hoursAndMinutesCallback?.hoursAndMinutesCallback(duration)
        } else {
            decimalCallback?.decimalCallback(duration)
        }
        super.dismiss()
    }

    /**
     * Starts from the value currently on the keyboard, shifts it by the button's label and clamps
     * it. A label that matches no case leaves the value unchanged, but the strings are still
     * rewritten from it.
     */
    fun durationButtonPressed(tv: TextView) {
        val buttonText = tv.text.toString()
        var newInterval = TimeInterval(finishKeyboardInput())
        when (buttonText) {
            "+1m" -> {
                // Clamped to maxHours; for example, 23h50m plus 30 minutes with a 24-hour maximum
                // ends at exactly 24h.
                newInterval = TimeInterval(min(newInterval.getValue() + TimeInterval().addMinutes(1).getValue(), maxHours))
            }
            "+30m" -> {
                newInterval = TimeInterval(min(newInterval.getValue() + TimeInterval().addMinutes(30).getValue(), maxHours))
            }
            "0m" -> {
                newInterval = TimeInterval()
            }
            "-30m" -> {
                // Floored at the default empty TimeInterval value, so subtracting never goes below
                // it.
                newInterval = TimeInterval(max(newInterval.getValue() + TimeInterval().addMinutes(-30).getValue(), TimeInterval().getValue()))
            }
            "-1m" -> {
                newInterval = TimeInterval(max(newInterval.getValue() + TimeInterval().addMinutes(-1).getValue(), TimeInterval().getValue()))
            }
        }
        // The new value goes through keyboardSavedValue so the restore methods can rewrite both
        // strings. duration is recomputed from those strings before the label and the animated
        // picker read it.
        keyboardSavedValue = newInterval.getValue()
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()
        updateValuesWithKeyboard()
        updateKeyboardResultLabel()
        updatePickerSelection(true)
    }

    /**
     * Reads the keyboard strings without requiring a full entry. In hours-and-minutes mode it pads
     * keyboardDecimal in place, so calling it changes the stored strings.
     */
    fun finishKeyboardInput(): Double {
        var result: Double
        // With no hours typed, for example right after AC, both strings are refilled from
        // keyboardSavedValue.
        if (keyboardNumberFull.isEmpty()) {
            restoreKeyboardSavedMinute()
            restoreKeyboardSavedHour()
        } else if (mode != DurationKeyboardType.DECIMAL) {
            // finish with 00 minutes
            if (keyboardDecimal.isEmpty()) {
                keyboardDecimal = "00"
            } else if (keyboardDecimal.length == 1) {
                // A single minute digit counts as tens, so hours "1" with minutes "5" become
                // 1h50m.
                keyboardDecimal = keyboardDecimal + "0"
            }
        }
        if (mode == DurationKeyboardType.DECIMAL) {
            val dezimalHours: Double = keyboardNumberFull.toDouble()
            val dezimalMinutes: Double = when {
                // Decimal fraction: "2" with "05" gives 2.05 and "2" with "5" gives 2.5.
                keyboardDecimal.length > 1 -> keyboardDecimal.toDouble() / 100
                keyboardDecimal.isNotEmpty() -> keyboardDecimal.toDouble() / 10
                else -> 0.0
            }
            result = dezimalHours + dezimalMinutes
        } else {
            val minuten = keyboardDecimal.toInt()
            val stunden = keyboardNumberFull.toInt()
            // Builds seconds through TimeInterval; "1" and "30" give the value for 1h30m.
            result = TimeInterval().addHours(stunden).addMinutes(minuten).getValue()
        }
        return result
    }

    /**
     * Splits decimal hours into strings; for example, 2.75 gives "2" and "75", and 2.05 gives 205
     * % 100 = 5, padded to "05".
     */
    fun initDecimal(time: Double, headline: String) {
        this.mode = DurationKeyboardType.DECIMAL
        this.headline = headline
        this.showDecimalSeperator = false
        // dezimal
        val dezimalHours = floor(time)
        val minutes: Int = (time * 100.0).roundToInt() % 100
        // write result
        keyboardNumberFull = dezimalHours.toInt().toString()
        keyboardDecimal = minutes.toString()
        if (keyboardDecimal.length == 1) {
            keyboardDecimal = "0" + keyboardDecimal
        }
    }

    /**
     * Splits seconds; for example, 5400 gives m = 90 % 60 = 30 and h = floor(1.5) = 1, so "1" and
     * "30".
     */
    fun initHoursAndMinutes(duration: Double, headline: String) {
        this.mode = DurationKeyboardType.HOURS_AND_MINUTES
        this.headline = headline
        val m = ((duration / 60.0).toInt() % 60)
        val h = floor(duration / 3600.0).toInt()
        keyboardDecimal = if (m < 10) "0$m" else m.toString()
        keyboardNumberFull = h.toString()
    }

    /**
     * Makes only the first case-sensitive occurrence of subText half size and bold; text without
     * subText is left as is.
     */
    fun makeSubtextSmall(text: SpannableString, subText: String) {
        if (text.indexOf(subText, 0, false) > -1) {
            val start = text.indexOf(subText, 0, false)
            val end = start + subText.length
            text.setSpan(RelativeSizeSpan(0.5f), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            text.setSpan(StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * mainView and resultHint are assigned before setupKeyboard, because the setup methods and the
     * decimal label update rely on them.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.duration_keyboard_fragment, container, false)
        setupCard(view as ViewGroup)

        mainView = view

        // move card and shadow up by the nav bar height
        val cardView = view.findViewById<ViewGroup>(R.id.fragment_main)
        val lp = cardView.layoutParams as FrameLayout.LayoutParams
        // The card and its shadow are lifted by the navigation bar height; the shadow is lifted
        // 10dp less so it stays under the card.
        lp.bottomMargin += viewUtil().getNaviBarHeight(requireContext())
        cardView.layoutParams = lp
        val shadow = view.findViewById<ImageView>(R.id.fragment_main_shadow)
        val shadowLp = shadow.layoutParams as FrameLayout.LayoutParams
        shadowLp.bottomMargin += viewUtil().getNaviBarHeight(requireContext()) - viewUtil().dpToPx(10f)
        shadow.layoutParams = shadowLp

        // data
        resultLabel = view.findViewById(R.id.duration_keyboard_result_label_1)
        resultHint = view.findViewById(R.id.duration_keyboard_result_hint_1)

        // dark theme
        val quickButtonsViewOuter = view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)
        val quickButtonsViewInner = view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_inner)
        // Only in dark mode do the quick-button strips get themed backgrounds and line-height
        // margins.
        if (ViewUtil.isDarkMode(requireContext())) {
            quickButtonsViewOuter.setBackgroundColor(ViewUtil.getStyledColor(R.attr.background, requireContext()))
            quickButtonsViewInner.setBackgroundColor(ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext()))
            val lp2 = quickButtonsViewInner.layoutParams as FrameLayout.LayoutParams
            lp2.topMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
            lp2.bottomMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
            quickButtonsViewInner.layoutParams = lp2
        }

        // headline
        val headlineText = view.findViewById<TextView>(R.id.duration_keyboard_header_title)
        headlineText.text = headline

        // data
        setupKeyboard()
        updateKeyboardResultLabel()
        updateValuesWithKeyboard()
        updatePickerSelection(withAnimation = false)

        return view
    }

    /**
     * Hours are padded to two digits in hours-and-minutes mode, such as "05". In decimal mode a
     * value equal to maxHours is written as maxHours in whole hours.
     */
    fun restoreKeyboardSavedHour() {
        val ti = TimeInterval(keyboardSavedValue)
        val stunden = ti.getHours()
        if (mode == DurationKeyboardType.HOURS_AND_MINUTES) {
            keyboardNumberFull = stunden.toString()
            if (keyboardNumberFull.length == 1) {
                keyboardNumberFull = "0$keyboardNumberFull"
            }
        } else { // decimal
            keyboardNumberFull = if (ti.getValue() == maxHours) (maxHours / 60 / 60).toInt().toString() else stunden.toString()
        }
    }

    /**
     * Pads minutes below 10 to two digits, so 7 becomes "07".
     */
    fun restoreKeyboardSavedMinute() {
        val minuten: Int = TimeInterval(keyboardSavedValue).getMinuteComponent()
        if (minuten < 10) {
            keyboardDecimal = "0$minuten"
        } else {
            keyboardDecimal = minuten.toString()
        }
    }

    /**
     * Builds the decimal pad. Dropping the picker helper stops later picker updates, and the
     * preference flag is set to true each time this view is built.
     */
    fun setupButtonKeyboard() {
        durationPickerHelper = null
        val view = mainView
        Preferences.get(requireContext()).timeButtonKeyboard = true
        val v = view.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        v.removeAllViews()
        View.inflate(view.context, R.layout.time_buttons_view, v)
        val okButton = v.findViewById<View>(R.id.time_keyboard_ok_button)
        val colonButton = v.findViewById<View>(R.id.time_keyboard_colon_button)
        val colonLine = v.findViewById<View>(R.id.time_keyboard_colon_line)
        val esLp = okButton.layoutParams as LinearLayout.LayoutParams
        // The OK button takes weight 3 and the colon button and its line are hidden, since decimal
        // entry has no colon.
        esLp.weight = 3f
        colonButton.visibility = View.GONE
        colonLine.visibility = View.GONE
        val ti = TimeInterval(duration)
        Log.d("setup time " + ti.formattedTime(view.context))
        val tb = TimeButtonsHelper(view, TimeInterval(duration), true)
        // The "OK" title recomputes duration and the label before dismissing; every other title
        // goes to timeButtonPressed as a key press.
        tb.setCallback(object : OnTimeButtonCallback{
            override fun onTimeButtonCallback(title: String) {
                if ("OK" == title) {
                    updateValuesWithKeyboard()
                    updateKeyboardResultLabel()
                    dismiss()
                } else {
                    timeButtonPressed(title)
                }
            }
        })
    }

    /**
     * Builds the hours-and-minutes view: five quick buttons, two wheel pickers bounded by
     * maxHours, and an OK button that dismisses directly.
     */
    fun setupDurationKeyboard() {
        durationPickerHelper = null
        val view = mainView

        // quick buttons
        val quickButtonsView = view.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
        quickButtonsView.removeAllViews()
        View.inflate(view.context, R.layout.time_keyboard_quick_duration, quickButtonsView)
        val durationButton1 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_1)
        val durationButton2 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_2)
        val durationButton3 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_3)
        val durationButton4 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_4)
        val durationButton5 = view.findViewById<TextView>(R.id.time_keyboard_quick_button_5)
        // Each quick button passes its own TextView so durationButtonPressed can read its label
        // text.
        durationButton1.setOnClickListener { durationButtonPressed(durationButton1) }
        durationButton2.setOnClickListener { durationButtonPressed(durationButton2) }
        durationButton3.setOnClickListener { durationButtonPressed(durationButton3) }
        durationButton4.setOnClickListener { durationButtonPressed(durationButton4) }
        durationButton5.setOnClickListener { durationButtonPressed(durationButton5) }

        // duration picker
        val view2 = view.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        view2.removeAllViews()
        View.inflate(view.context, R.layout.duration_picker_view, view2)
        // The decimal conversion hint and the picker switch frame are hidden in this mode.
        resultHint?.visibility = View.GONE
        view.findViewById<View>(R.id.duration_picker_switch_frame).visibility = View.GONE
        val okButton = view.findViewById<TextView>(R.id.time_keyboard_ok_button)
        okButton.setOnClickListener { dismiss() }

        // picker data
        val ti = TimeInterval(duration)
        Log.d("setup time " + ti.formattedDurationHours(view.context))
        durationPickerHelper = DurationPickerHelper(
            view.findViewById<View>(R.id.picker_0) as Gallery,
            view.findViewById<View>(R.id.picker_1) as Gallery,
            TimeInterval(duration),
            maxHours
        )
        // Each picker change becomes keyboard strings, then duration and the label follow from
        // them.
        durationPickerHelper?.setCallback(object : OnDurationChangedCallback {
            override fun onDurationChanged(duration: TimeInterval) {
                // At or above the maximum, the strings become the whole-hour maximum with "00"
                // minutes.
                if (duration.getValue() >= maxHours) {
                    keyboardNumberFull = (maxHours / 60 / 60).toInt().toString()
                    keyboardDecimal = "00"
                } else {
                    keyboardNumberFull = duration.getHours().toString()
                    keyboardDecimal = duration.getMinuteComponent().toString()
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
     * DECIMAL gets the typing pad; every other mode gets the pickers.
     */
    fun setupKeyboard() {
        if (mode == DurationKeyboardType.DECIMAL) {
            setupButtonKeyboard()
        } else {
            setupDurationKeyboard()
        }
    }

    /**
     * Handles one pad key: AC, the locale decimal separator, or a digit. Any other title throws
     * when it is parsed as a number.
     */
    fun timeButtonPressed(title: String) {
        // The first key after setup wipes both strings and the separator state.
        if (!keyboardChanged) {
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        }
        // AC empties everything but sets keyboardChanged, so the next key does not wipe again.
        if ("AC" == title) { // clear all
            keyboardChanged = true
            showDecimalSeperator = false
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        } else if (viewUtil().decimalSeperator() == title) { // dec seperator
            // A second separator only clears the fraction digits typed so far.
            if (keyboardNumberFullFinished) {
                keyboardDecimal = ""
                keyboardChanged = true
            } else {
                keyboardNumberFullFinished = true
                keyboardChanged = true
                // When nothing has been typed yet, hours start at 0 so the next digits form the
                // fraction.
                if (keyboardChanged || keyboardNumberFull.isNotEmpty() || keyboardDecimal.isNotEmpty()) {
                    if (keyboardNumberFull.isEmpty()) {
                        keyboardNumberFull = "0"
                    }
                }
                showDecimalSeperator = true
            }
        } else {
            // throws for anything that is not a digit
            title.toInt()
            // This is reached only after the digit check above has passed.
            keyboardChanged = true
            if (!keyboardNumberFullFinished) {
                if (keyboardNumberFull.isEmpty()) {
                    keyboardNumberFull = title
                } else {
                    // Hours stop growing at three digits; further digits are ignored.
                    if (keyboardNumberFull.length < 3) {
                        keyboardNumberFull += title
                    }
                }
            } else {
                keyboardNumberFullFinished = true
                // The fraction takes at most two digits; a third is dropped.
                if (keyboardDecimal.isEmpty()) {
                    keyboardDecimal = title
                } else if (keyboardDecimal.length == 1) {
                    keyboardDecimal += title
                }
            }
        }
        // duration is only recomputed once a separator and two fraction digits are present;
        // otherwise OK recomputes it before dismissing.
        if (keyboardNumberFullFinished && keyboardDecimal.length == 2) {
            updateValuesWithKeyboard()
        }
        updateKeyboardResultLabel()
    }

    /**
     * Builds the label text from the keyboard strings. In decimal mode it also fills the hint with
     * the hours-and-minutes equivalent, so it needs the view from onCreateView.
     */
    fun updateKeyboardResultLabel() {
        // calculate result for time saving
        val stundenSec = if (keyboardNumberFull.isNotEmpty()) keyboardNumberFull.toDouble() * 60 * 60 else 0.0
        val result: String = if (mode == DurationKeyboardType.HOURS_AND_MINUTES) {
            // Stunden & Minuten
            TimeInterval(duration).formattedDurationHours(requireContext())
            // Minute digits become seconds; "1" and "30" give 3600 + 1800 = 5400.
            val minutenSec = if (keyboardDecimal.isNotEmpty()) keyboardDecimal.toDouble() * 60 else 0.0
            val resultTi = TimeInterval(stundenSec + minutenSec)
            resultTi.formattedDurationHours(requireContext())
        } else {
            // Dezimal
            var minutenSec = 0.0
            when (keyboardDecimal.length) {
                1 -> {
                    // One digit counts as tenths of an hour; "5" gives 5 × 10 / 100 × 3600 = 1800
                    // seconds.
                    minutenSec = keyboardDecimal.toDouble() * 10.0 / 100 * 60 * 60
                }
                2 -> {
                    minutenSec = keyboardDecimal.toDouble() / 100 * 60 * 60
                }
            }
            // The label repeats what was typed, hours plus the separator and fraction, instead of
            // a converted value.
            var temp: String = (stundenSec / 60 / 60).toInt().toString() // stunden
            if (keyboardDecimal.isNotEmpty()) {
                temp += viewUtil().decimalSeperator() + keyboardDecimal // minuten
            } else if (showDecimalSeperator) {
                temp += viewUtil().decimalSeperator()
            }
            temp += CalUtil.get(requireContext()).hoursAbb // stunden Abkürzung (h)
            // The hint is cleared when the fraction is empty, zero or of any other length.
            if (minutenSec == 0.0) { // no minutes
                resultHint!!.text = ""
            } else {
                // calculate result as double and display
                var minutenSec2 = 0.0
                when (keyboardDecimal.length) {
                    1 -> {
                        // The hint rounds to whole minutes; "33" gives 0.33 × 60 = 19.8, rounded
                        // to 20 minutes.
                        minutenSec2 = (keyboardDecimal.toDouble() / 10.0 * 60).roundToInt()*60.0 // Minuten berechnen (Dez. -> Sek.)
                    }
                    2 -> {
                        minutenSec2 =  (keyboardDecimal.toDouble() / 100.0 * 60).roundToInt() *60.0 // + Minuten berechnen (Dez. -> Sek.)
                    }
                }
                val ti = TimeInterval(stundenSec + minutenSec2)
                resultHint!!.text = CalUtil.get(requireContext()).formattedDurationHours(ti)
            }
            temp // return
        }
        // display the result in 'result_label_1'
        keyboardLastResult = result
        // The first hour abbreviation, the first minute abbreviation and the first space are
        // shrunk and bolded in the label.
        val ss = SpannableString(result)
        val calUtil = CalUtil.get(requireContext())
        makeSubtextSmall(ss, calUtil.hoursAbb)
        makeSubtextSmall(ss, calUtil.minutesAbb)
        makeSubtextSmall(ss," ")
        resultLabel.text = ss
    }

    fun updatePickerSelection(withAnimation: Boolean) {
        // With no picker helper, as in decimal mode, nothing happens.
        durationPickerHelper?.updatePicker(TimeInterval(duration), withAnimation) // animated
    }

    fun updateValuesWithKeyboard() {
        // Every path that changes the keyboard strings calls this so duration matches them.
        duration = finishKeyboardInput()
    }
}
