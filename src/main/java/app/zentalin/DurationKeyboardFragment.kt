/*
 * Collects a duration either as hours and minutes on two picker wheels with quick add and subtract
 * buttons, or as a decimal number typed on a keypad, and hands the result to a mode-specific
 * callback when the view closes. The input lives as two strings, a whole part and a fraction or
 * minute part. finishKeyboardInput parses them into a number, updateValuesWithKeyboard stores that
 * number in duration, and updateKeyboardResultLabel renders the strings into the result label.
 * Picker changes, quick buttons and keypad presses all rewrite those strings, then refresh the
 * stored value and the label. initHoursAndMinutes or initDecimal must run before the view is
 * created, because onCreateView reads the mode and headline they set.
 */
package app.zentalin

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

import app.zentalin.util.CalUtil
import app.zentalin.util.Log
import app.zentalin.util.Preferences
import app.zentalin.util.TimeInterval
import app.zentalin.util.ViewUtil
import app.zentalin.view.DurationPickerHelper
import app.zentalin.view.OnDurationChangedCallback
import app.zentalin.view.OnTimeButtonCallback
import app.zentalin.view.TimeButtonsHelper
import app.zentalin.view.gallery.Gallery

import java.util.ArrayList

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.rint

class DurationKeyboardFragment : InteractionFragment() {

    lateinit private var mainView: View
    private var durationPickerHelper: DurationPickerHelper? = null
    private var decimalCallback: DecimalCallback? = null
    private var hoursAndMinutesCallback: HoursAndMinutesCallback? = null

    /**
     * Chosen by initHoursAndMinutes or initDecimal; it decides which input UI setupKeyboard
     * builds, how the strings are parsed and which callback closeView calls.
     */
    private var mode = DurationKeyboardType.HOURS_AND_MINUTES
    /**
     * Upper bound in the same units as TimeInterval values; dividing it by 60 twice gives whole
     * hours, so a value of 86400 shows as 24.
     */
    var maxHours: Double = Constants.HOURS_24_TIME_INTERVALL

    /**
     * Whole part as typed: hours in hours-and-minutes mode, the digits before the separator in
     * decimal mode; the keypad caps it at three digits.
     */
    private var keyboardNumberFull: String = "0"
    /**
     * Minutes in hours-and-minutes mode, fractional digits in decimal mode; input keeps it at two
     * characters at most, and it is padded to two where it is set from a number.
     */
    var keyboardDecimal: String = "0"
    /**
     * Source that the restore methods turn back into the two strings; only durationButtonPressed
     * assigns it, and finishKeyboardInput falls back to it when the whole part is empty.
     */
    private var keyboardSavedValue: Double = 0.0
    /**
     * True once the separator was pressed, so further digits go to keyboardDecimal instead of
     * keyboardNumberFull.
     */
    private var keyboardNumberFullFinished = false
    /**
     * False until the first keypad press, which first clears both strings so that typing replaces
     * the shown value instead of appending to it.
     */
    private var keyboardChanged: Boolean = false
    private var keyboardLastResult = ""
    private var duration: Double = 0.0  // keyboard changes on duration
    private var headline = ""

    /**
     * Set on a separator press so the label can show a trailing separator before any fractional
     * digit is typed.
     */
    private var showDecimalSeperator = false

    /**
     * Both are looked up in onCreateView; updateKeyboardResultLabel dereferences them with !!, so
     * it must not run before the view exists.
     */
    private var resultLabel: TextView? = null
    private var resultHint: TextView? = null

    fun setKeyboardNumberFull(value: String) {
        keyboardNumberFull = value
    }


    fun setDecimalCallback(decimalCallback: DecimalCallback?) {
        this.decimalCallback = decimalCallback
    }

    fun setHoursAndMinutesCallback(hoursAndMinutesCallback: HoursAndMinutesCallback?) {
        this.hoursAndMinutesCallback = hoursAndMinutesCallback
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        mainView = inflater.inflate(R.layout.duration_keyboard_fragment, container, false)

        setupCard(mainView as ViewGroup)

        val mainLayout = mainView.findViewById<ViewGroup>(R.id.fragment_main)
        val params = mainLayout.layoutParams as FrameLayout.LayoutParams
        // Lifts the card above the navigation bar by that bar's height.
        params.bottomMargin = params.bottomMargin + viewUtil().getNaviBarHeight(requireContext())
        mainLayout.layoutParams = params

        val mainShadowLayout = mainView.findViewById<ImageView>(R.id.fragment_main_shadow)
        val paramsMainShadow = mainShadowLayout.layoutParams as FrameLayout.LayoutParams
        // The shadow gets the same lift minus 10 dp, so it sits that much lower than the card.
        paramsMainShadow.bottomMargin = paramsMainShadow.bottomMargin + viewUtil().getNaviBarHeight(requireContext()) - viewUtil().dpToPx(10.0F)
        mainShadowLayout.layoutParams = paramsMainShadow


        resultLabel = mainView.findViewById(R.id.duration_keyboard_result_label_1)
        resultHint = mainView.findViewById(R.id.duration_keyboard_result_hint_1)

        val timeLayout = mainView.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)
        val timeLayoutInner = mainView.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_inner)
        // In dark mode the quick-button strip gets separate outer and inner colours, and
        // line-height margins let the outer colour show as a line above and below.
        if (ViewUtil.isDarkMode(requireContext()) ) {
            timeLayout.setBackgroundColor(ViewUtil.getStyledColor(R.attr.background, requireContext()))
            timeLayoutInner.setBackgroundColor(ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext()))

            val innerParams = timeLayoutInner.layoutParams as FrameLayout.LayoutParams
            innerParams.topMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
            innerParams.bottomMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
            timeLayoutInner.layoutParams = innerParams
        }

        val headlineView = mainView.findViewById<TextView>(R.id.duration_keyboard_header_title)
        headlineView.setText(headline)

        // setupKeyboard builds durationPickerHelper from duration while it still holds its earlier
        // value; the calls after it compute duration from the strings and then move the picker
        // there without animation, so this order keeps the picker in step with the strings.
        setupKeyboard()
        updateKeyboardResultLabel()
        updateValuesWithKeyboard()
        updatePickerSelection(false)

        return mainView
    }


    fun setupKeyboard() {
        when (mode) {
            DurationKeyboardType.DECIMAL -> setupButtonKeyboard()
            else                    -> setupDurationKeyboard()
        }
    }


    /**
     * Rewrites keyboardNumberFull from keyboardSavedValue. In hours-and-minutes mode the hours are
     * padded to two digits, so 5 becomes "05". In the other mode, a value equal to maxHours is
     * shown as maxHours in whole hours instead of the hours component.
     */
    fun restoreKeyboardSavedHour() {
        val time = TimeInterval(keyboardSavedValue)
        var result: Int = time.hours
        if (mode == DurationKeyboardType.HOURS_AND_MINUTES) {
            keyboardNumberFull = result.toString()
            if (keyboardNumberFull.length == 1) keyboardNumberFull = "0$keyboardNumberFull"
        } else {
            if (time.value == maxHours) {
                result = (maxHours / 60.0 / 60.0).toInt()
            }
            keyboardNumberFull = result.toString()
        }
    }


    /**
     * Rewrites keyboardDecimal from the minute component of keyboardSavedValue, always as two
     * digits: 7 becomes "07", and 45 stays "45".
     */
    fun restoreKeyboardSavedMinute() {

        val time = TimeInterval(keyboardSavedValue)
        val savedMin = time.minuteComponent

        if (savedMin < 10) {
            keyboardDecimal = "0$savedMin"
        } else {
            keyboardDecimal = savedMin.toString()
        }
    }

    /**
     * Does nothing in decimal mode, where durationPickerHelper is null.
     */
    fun updatePickerSelection(animated: Boolean) {
        durationPickerHelper?.updatePicker(TimeInterval(duration), animated)
    }

    /**
     * Quick buttons are told apart by their visible text, so the layout labels must match these
     * literals; a text that matches none leaves the parsed value unchanged and only normalizes the
     * strings.
     */
    fun durationButtonPressed(button: TextView) {

        val value = button.text.toString()

        // Parsing first also pads a one-digit minute part, so the change applies to the value the
        // label already shows.
        var newTime = TimeInterval(finishKeyboardInput())

        if ("+1m" == value) {
            // Additions stop at maxHours, and subtractions stop at the value of an empty
            // TimeInterval.
            newTime = TimeInterval(min(newTime.value + TimeInterval().addMinutes(1).value, maxHours))
        } else if ("+30m" == value) {
            newTime = TimeInterval(min(newTime.value + TimeInterval().addMinutes(30).value, maxHours))
        } else if ("0m" == value) {
            newTime = TimeInterval()
        } else if ("-30m" == value) {
            newTime = TimeInterval(max(newTime.value + TimeInterval().addMinutes(-30).value, TimeInterval().value))
        } else if ("-1m" == value) {
            newTime = TimeInterval(max(newTime.value + TimeInterval().addMinutes(-1).value, TimeInterval().value))
        }

        // The result goes through keyboardSavedValue so the restore methods can rebuild both
        // strings; then the stored value, the label and the picker follow, with the picker
        // animated.
        keyboardSavedValue = newTime.value
        restoreKeyboardSavedHour()
        restoreKeyboardSavedMinute()

        updateValuesWithKeyboard()
        updateKeyboardResultLabel()

        updatePickerSelection(true)
    }


    /**
     * Builds the hours-and-minutes UI: five quick buttons, the two picker wheels and an OK button
     * that closes the view. The result hint and the switch frame above the picker are hidden in
     * this mode.
     */
    fun setupDurationKeyboard() {

        // Cleared before the old picker views are removed; a new helper is assigned once the new
        // wheels exist.
        durationPickerHelper = null

        val keyboardLayout = mainView.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
        // Removing the old children first lets this run again without stacking a second set of
        // buttons.
        keyboardLayout.removeAllViews()
        View.inflate(mainView.context, R.layout.time_keyboard_quick_duration, keyboardLayout)

        val buttonA2 = mainView.findViewById<TextView>(R.id.time_keyboard_quick_button_1)
        val buttonA3 = mainView.findViewById<TextView>(R.id.time_keyboard_quick_button_2)
        val buttonA4 = mainView.findViewById<TextView>(R.id.time_keyboard_quick_button_3)
        val buttonB1 = mainView.findViewById<TextView>(R.id.time_keyboard_quick_button_4)
        val buttonB2 = mainView.findViewById<TextView>(R.id.time_keyboard_quick_button_5)

        buttonA2.setOnClickListener { durationButtonPressed(buttonA2) }
        buttonA3.setOnClickListener { durationButtonPressed(buttonA3) }
        buttonA4.setOnClickListener { durationButtonPressed(buttonA4) }
        buttonB1.setOnClickListener { durationButtonPressed(buttonB1) }
        buttonB2.setOnClickListener { durationButtonPressed(buttonB2) }

        //
        // Input UI
        val inputLayout = mainView.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        inputLayout.removeAllViews()
        View.inflate(mainView.context, R.layout.duration_picker_view, inputLayout)

        // keyboard label
        if (resultHint != null) {
            resultHint!!.visibility = View.GONE
        }

        // top switch
        val timeSwitchFrame = mainView.findViewById<ViewGroup>(R.id.duration_picker_switch_frame)
        timeSwitchFrame.visibility = View.GONE

        // confirm button
        mainView.findViewById<TextView>(R.id.time_keyboard_ok_button)
            .setOnClickListener { closeView() }

        Log.d("setup time " + TimeInterval(duration).formattedDurationHours(mainView.context))

        val pickerHrs = mainView.findViewById<View>(R.id.picker_0) as Gallery
        val pickerMin = mainView.findViewById<View>(R.id.picker_1) as Gallery
        val currentTime = TimeInterval(duration)
        durationPickerHelper = DurationPickerHelper(pickerHrs, pickerMin, currentTime, maxHours)
        durationPickerHelper!!.setCallback(object : OnDurationChangedCallback {
            // Turns a picker change into the strings. Reaching maxHours shows whole hours with
            // "00" minutes, so 86400 gives "24" and "00". Otherwise the hour and minute components
            // are used and the minutes padded, so 1 h 5 m gives "1" and "05".
            override fun onDurationChanged(duration: TimeInterval) {

                if (duration.value >= maxHours) {
                    // clamp to the maximum
                    setKeyboardNumberFull((maxHours / 60.0 / 60.0).toInt().toString())
                    keyboardDecimal = "00"
                } else {
                    setKeyboardNumberFull(duration.hours.toString())
                    keyboardDecimal = duration.minuteComponent.toString()
                }
                if (keyboardDecimal.length == 1) keyboardDecimal = "0$keyboardDecimal"

                updateValuesWithKeyboard()
                updateKeyboardResultLabel()
            }
        })
    }

    /**
     * Builds the decimal keypad and stores true through setTimeButtonKeyboard in preferences. The
     * colon key and its divider are hidden, and the OK key is widened to weight 3 to fill their
     * space.
     */
    fun setupButtonKeyboard() {

        durationPickerHelper = null

        // save setting
        Preferences.get(requireContext()).setTimeButtonKeyboard(true)

        //
        // Input UI
        val inputLayout = mainView.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        inputLayout.removeAllViews()
        View.inflate(mainView.context, R.layout.time_buttons_view, inputLayout)

        val currentTime = duration

        val btnOk = inputLayout.findViewById<View>(R.id.time_keyboard_ok_button)
        val btnColon = inputLayout.findViewById<View>(R.id.time_keyboard_colon_button)
        val btnLineColon = inputLayout.findViewById<View>(R.id.time_keyboard_colon_line)
        val params = btnOk.layoutParams as LinearLayout.LayoutParams
        params.weight = 3.0f
        btnColon.visibility = View.GONE
        btnLineColon.visibility = View.GONE

        Log.d("setup time " + TimeInterval(currentTime).formattedTime(mainView.context))

        val helper = TimeButtonsHelper(mainView, TimeInterval(currentTime), true)
        helper.setCallback(object : OnTimeButtonCallback {
            override fun onTimeButtonCallback(value: String) {
                // OK commits whatever is typed before closing, including a one-digit fraction that
                // timeButtonPressed would not yet have stored in duration.
                if ("OK" == value) {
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
     * Reports the current duration to the callback of the active mode, if one is set, before the
     * base class closes the view.
     */
    override fun closeView() {
        if (mode == DurationKeyboardType.HOURS_AND_MINUTES) {
            hoursAndMinutesCallback?.hoursAndMinutesCallback(duration)
        } else {
            decimalCallback?.decimalCallback(duration)
        }
        super.closeView()
    }

    /**
     * Handles one keypad key in decimal mode. For example, keys 1, separator, 5, 0 give the whole
     * part "1" and a fraction of "5" and then "50". The label follows every key, but duration only
     * becomes 1.5 once the second fractional digit arrives.
     */
    fun timeButtonPressed(value: String) {

        if (!keyboardChanged) {
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        }

        if ("AC" == value) {
            keyboardChanged = true
            showDecimalSeperator = false
            keyboardDecimal = ""
            keyboardNumberFull = ""
            keyboardNumberFullFinished = false
        } else if (viewUtil().decimalSeperator() == value) {
            if (keyboardNumberFullFinished) {
                keyboardDecimal = ""
                keyboardChanged = true
            } else {
                showDecimalSeperator = true
                keyboardNumberFullFinished = true
                keyboardChanged = true
                // An empty whole part gets a leading zero, also on the very first press, so the
                // digits that follow are read as the fraction.
                if (keyboardNumberFull.isEmpty()) {
                    keyboardNumberFull = "0" // Prefill leading zero on first decimal
                }
            }
        } else {

            // only digits are accepted here
            value.toInt()
            keyboardChanged = true

            if (!keyboardNumberFullFinished) {
                if (keyboardNumberFull.isEmpty()) {
                    keyboardNumberFull = value
                } else if (keyboardNumberFull.length < 3) {
                    keyboardNumberFull = keyboardNumberFull + value
                }
            } else {
                keyboardNumberFullFinished = true
                if (keyboardDecimal.isEmpty()) {
                    keyboardDecimal = value
                } else if (keyboardDecimal.length == 1) {
                    keyboardDecimal = keyboardDecimal + value
                }
            }
        }

        if (keyboardNumberFullFinished && keyboardDecimal.length == 2) {
            updateValuesWithKeyboard()
        }

        updateKeyboardResultLabel()
    }


    /**
     * Expects duration in seconds. For example, 5400 gives minutes of 90 % 60 = 30 and hours of
     * floor(1.5) = 1, so the strings become "1" and "30".
     */
    fun initHoursAndMinutes(duration: Double, headline: String) {
        mode = DurationKeyboardType.HOURS_AND_MINUTES
        this.headline = headline
        val minutes = ((duration / 60).toInt()) % 60
        val hours = Math.floor(duration / (60 * 60)).toInt()
        this.keyboardDecimal = minutes.toString()
        if (keyboardDecimal.length == 1) keyboardDecimal = "0$keyboardDecimal"
        keyboardNumberFull = hours.toString()
    }

    /**
     * Rounds to two decimals first. For example, 2.756 gives rint(275.6) = 276, a whole part of
     * floor(2.76) = 2 and a fraction of 276 % 100 = 76; 1.05 gives "1" and "05".
     */
    fun initDecimal(duration: Double, headline: String) {
        mode = DurationKeyboardType.DECIMAL
        this.headline = headline

        showDecimalSeperator = false
        val frac = floor(rint(100 * duration) / 100)
        val commaFrac = rint(100 * duration).toInt() % 100

        keyboardNumberFull = frac.toInt().toString()
        keyboardDecimal = commaFrac.toString()
        if (keyboardDecimal.length == 1) keyboardDecimal = "0$keyboardDecimal"
    }


    fun updateValuesWithKeyboard() {
        duration = finishKeyboardInput()
    }

    /**
     * Parses the two strings into a number and, as a side effect, normalizes them. With an empty
     * whole part, both strings are first rebuilt from keyboardSavedValue. In hours-and-minutes
     * mode the minute part is padded on the right, so "3" becomes "30" minutes.
     */
    fun finishKeyboardInput(): Double {

        if (keyboardNumberFull.isEmpty()) {
            restoreKeyboardSavedMinute()
            restoreKeyboardSavedHour()
        } else if (mode != DurationKeyboardType.DECIMAL) {
            if (keyboardDecimal.isEmpty()) {
                keyboardDecimal = "00"
            } else if (keyboardDecimal.length == 1) {
                keyboardDecimal += "0"
            }
        }

        var value: Double
        // In decimal mode, two fractional digits count as hundredths and one counts as tenths, so
        // "1" with "05" gives 1.05 and "1" with "5" gives 1.5.
        if (mode == DurationKeyboardType.DECIMAL) {
            value = keyboardNumberFull.toDouble()
            if (keyboardDecimal.length > 1) {
                value += keyboardDecimal.toDouble() / 100
            } else if (keyboardDecimal.isNotEmpty()) {
                value += keyboardDecimal.toDouble() / 10
            }
        } else {
            val minute = keyboardDecimal.toInt()
            val hour = keyboardNumberFull.toInt()
            // In hours-and-minutes mode, "1" and "30" become a TimeInterval of one hour plus
            // thirty minutes.
            value = TimeInterval().addHours(hour).addMinutes(minute).value
        }

        return value
    }


    /**
     * Renders the strings rather than duration, so the label follows each key even before duration
     * is updated.
     */
    fun updateKeyboardResultLabel() {

        var minutesFromhours = 0.0
        if (keyboardNumberFull.isNotEmpty()) {
            // Despite its name this holds seconds: "2" gives 7200.
            minutesFromhours = keyboardNumberFull.toDouble() * 60 * 60
        }

        val keyboardLastResult: String
        if (mode == DurationKeyboardType.HOURS_AND_MINUTES) {
            var result = TimeInterval(duration).formattedDurationHours(requireContext())

            var minutes = 0.0
            if (keyboardDecimal.isNotEmpty()) {
                minutes = keyboardDecimal.toDouble() * 60
            }

            // "1" and "30" give 3600 + 1800 = 5400 seconds for the formatted text.
            result = TimeInterval(minutesFromhours + minutes).formattedDurationHours(requireContext())
            keyboardLastResult = result

        } else {

            // Converts the fraction to seconds: one digit "5" gives 0.5 h = 1800, and two digits
            // "75" give 0.75 h = 2700.
            var minutes = 0.0
            if (keyboardDecimal.length == 1) {
                minutes = (keyboardDecimal.toDouble() * 10) / 100 * 60 * 60
            } else if (keyboardDecimal.length == 2) {
                minutes = keyboardDecimal.toDouble() / 100 * 60 * 60
            }

            // The whole hours of the total, which equal the whole part because the fraction stays
            // below one hour.
            var result = ((minutesFromhours + minutes) / 60.0 / 60.0).toInt().toString()

            // The digits are shown as typed, not reformatted; after a separator press with no
            // digit yet, the separator alone is shown.
            if (keyboardDecimal.isNotEmpty()) {
                result += viewUtil().decimalSeperator() + keyboardDecimal
            } else if (showDecimalSeperator) {
                result += viewUtil().decimalSeperator()
            }
            result += CalUtil.get(requireContext()).hoursAbb
            keyboardLastResult = result

            // Show duration label in detail (hours and minutes)
            if (minutes.equals(0.0)) {
                resultHint!!.text= ""

            } else {

                // round decimal part to full minutes
                var r : Double = 0.0
                if ( keyboardDecimal.length == 1 ) {
                    // The fraction is rounded to whole minutes before formatting: "33" gives 0.33
                    // × 60 = 19.8, which rounds to 20 minutes, or 1200 seconds.
                    r = rint(keyboardDecimal.toDouble() / 10 * 60 )*60
                } else if (keyboardDecimal.length == 2) {
                    r = rint(keyboardDecimal.toDouble() / 100 * 60 )*60
                }
                //use rounded seconds to calc right minutes
                resultHint!!.text= CalUtil.get(requireContext()).formattedDurationHours(TimeInterval(minutesFromhours + r))
            }
        }

        this.keyboardLastResult = keyboardLastResult
        // "0h 0m"
        val text = SpannableString(keyboardLastResult)
        makeSubtextSmall(text, CalUtil.get(requireContext()).hoursAbb)
        makeSubtextSmall(text, CalUtil.get(requireContext()).minutesAbb)
        makeSubtextSmall(text, " ")

        resultLabel!!.text = text
    }


    // so the drag thing doesn't expand the whole card if you drag the pickers rows
    override
    /**
     * Only picker mode has views to exclude; in decimal mode durationPickerHelper is null, and so
     * is the result.
     */
    fun skipDragViews(): ArrayList<*>? {
        if (durationPickerHelper != null) {

            if (durationPickerHelper == null) return null
            return durationPickerHelper!!.scrollingViews()
        }
        return null
    }


    // small letters
    fun makeSubtextSmall(s: SpannableString, sub: String) {
        // make the h and m small
        if (s.indexOf(sub) > -1) {
            // The spans cover only the first match; a missing substring leaves the text unchanged.
            val ind = s.indexOf(sub)
            s.setSpan(RelativeSizeSpan(0.5f), ind, ind + sub.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            s.setSpan(StyleSpan(Typeface.BOLD), ind, ind + sub.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }


}
