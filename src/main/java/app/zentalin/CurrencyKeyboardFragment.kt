/*
 * A numeric keypad that edits one amount as two digit strings, an integer part and a decimal part,
 * and reports it as a plain decimal, an extra-pay amount with a wage type, or a Wage. A caller
 * first runs one of the init methods and sets a callback, and onCreateView then reads the locale's
 * currency format, builds the keys and the wage-type switch, and draws the label. Each key press
 * goes through keypadButtonPressed, which edits the strings and redraws through
 * updateKeyboardResultLabel, while finishKeyboardInput turns the strings into a number. OK stores
 * that number and passes it to the callbacks, checked in the order extra pay, wage, decimal,
 * before closing.
 */
package app.zentalin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.zentalin.util.CalUtil
import app.zentalin.util.Preferences
import app.zentalin.util.ViewUtil
import app.zentalin.util.Wage
import app.zentalin.util.WageType
import app.zentalin.view.CurrencyButtonsHelper
import app.zentalin.view.OnCurrencyButtonCallback
import java.text.DecimalFormat
import java.text.NumberFormat
import kotlin.math.floor

class CurrencyKeyboardFragment : InteractionFragment() {
    private var mainView: View? = null
    private var decimalCallback: DecimalCallback? = null
    private var extraPayCallback: ExtraPayCallback? = null
    private var wageCallback: WageCallback? = null
    private var currencySymbol: String? = null
    /**
     * Integer digits as typed; it may be empty after AC, and is then read as 0.
     */
    private var keyboardNumberFull = "0" // 00
    /**
     * Becomes true once the decimal separator is entered, after which digit keys fill
     * keyboardDecimal instead of the integer part.
     */
    private var keyboardNumberFullFinished = false
    private var keyboardDecimal = "0" // 00
    /**
     * False while a preset value is shown, so the first digit replaces that value instead of
     * appending to it.
     */
    private var keyboardChanged = false
    private var keyboardLastResult = ""
    private var resultLabel: TextView? = null
    private var resultHint: TextView? = null
    private var headline: String = ""
    private var currencySymbolPrefix: String = ""
    private var currencySymbolSuffix: String = ""
    private var value = 0.0
    private var isExtraPay: Boolean = false
    private var isWage: Boolean = false
    private var wageType = WageType.PER_HOUR
    private var showPercent = false
    /**
     * Amount read at the previous switch change; the next switch change writes it back into the
     * digit strings, and any key press clears it.
     */
    private var switchRecoveryValue: Double? = null
    private var decimalSeperator = "."
    /**
     * This and numberFullMax are overwritten from the locale in onCreateView.
     */
    private var decimalMax = 2
    private var numberFullMax = 7
    private var showDecimalSeperator = false

    fun setDecimalCallback(callback: DecimalCallback?) {
        this.decimalCallback = callback
    }

    fun setExtraPayCallback(callback: ExtraPayCallback?) {
        this.extraPayCallback = callback
    }

    fun setWageCallback(callback: WageCallback?) {
        this.wageCallback = callback
    }

    fun setCurrencySymbol(symbol: String?) {
        this.currencySymbol = symbol

    }

    /**
     * Picks prefix or suffix by formatting 10 and checking whether the result starts with the
     * locale's currency symbol, e.g. "$10.00" gives prefix "$" and "10,00 €" gives suffix " €",
     * with a symbol from setCurrencySymbol used in place of the locale's. Two fraction digits give
     * an integer limit of 9 - 2 = 7 digits. The init methods must run before this, since headline,
     * wageType and the preset digits are read here.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.duration_keyboard_fragment, container, false)
        setupCard(v as ViewGroup)

        // decimalSeperator
        // numberFullMax
        // decimalMax
        // showDecimalSeperator
        val numberFormatCurrency = NumberFormat.getCurrencyInstance()
        val dfc = numberFormatCurrency as DecimalFormat
        val symbol = dfc.decimalFormatSymbols.currencySymbol
        val formattedNumber = dfc.format(10)
        if (formattedNumber.startsWith(symbol)) {
            currencySymbol?.let { currencySymbolPrefix = it } ?: run { currencySymbolPrefix = symbol }
        } else {
            currencySymbol?.let { currencySymbolSuffix = " $it" } ?: run { currencySymbolSuffix = " $symbol" }
        }
        decimalSeperator = "" + dfc.decimalFormatSymbols.decimalSeparator
        decimalMax = dfc.minimumFractionDigits
        showDecimalSeperator = decimalMax > 0
        numberFullMax = 9 - decimalMax // TODO: LIMIT?
        mainView = v
        var view1 = v.findViewById<ViewGroup>(R.id.fragment_main)
        var params1 = view1.layoutParams as FrameLayout.LayoutParams
        // Lifts the card above the navigation bar, and its shadow by the same height less 10dp.
        params1.bottomMargin += viewUtil().getNaviBarHeight(requireContext())
        view1.layoutParams = params1

        var view4 = v.findViewById<ImageView>(R.id.fragment_main_shadow)
        var params4 = view4.layoutParams as FrameLayout.LayoutParams
        params4.bottomMargin += viewUtil().getNaviBarHeight(requireContext()) - viewUtil().dpToPx(10f)
        view4.layoutParams = params4

        resultLabel = v.findViewById<TextView>(R.id.duration_keyboard_result_label_1)
        resultHint = v.findViewById<TextView>(R.id.duration_keyboard_result_hint_1)
        resultHint!!.visibility = View.GONE


        var view3 = v.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)
        var view2 = v.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_inner)
        // In dark mode the quick-button area gets card colours and line-height margins.
        if (ViewUtil.isDarkMode(requireContext())) {
            view3.setBackgroundColor(ViewUtil.getStyledColor(R.attr.background, requireContext()))
            view2.setBackgroundColor(ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext()))

            var params = view2.layoutParams as FrameLayout.LayoutParams
            params.topMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
            params.bottomMargin = ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
            view2.layoutParams = params
        }

        var header = v.findViewById<View>(R.id.time_keyboard_header_default)
        ViewUtil.colorBackgroundDrawable(header, ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext()))
        val title: TextView = v.findViewById(R.id.duration_keyboard_header_title)
        title.text = headline

        // setupKeyboard reads mainView, so it must follow the assignment above; the value is then
        // computed from the preset digits.
        setupKeyboard()
        updateKeyboardResultLabel()
        updateValuesWithKeyboard()
        return v
    }

    /**
     * Replaces any earlier keys and switch, so it can run again on the same view.
     */
    fun setupKeyboard() {
        val view = mainView!!
        Preferences.get(requireContext()).setTimeButtonKeyboard(true)
        val keyboardContainer =
            view.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
        keyboardContainer.removeAllViews()
        View.inflate(view.context, R.layout.time_buttons_view, keyboardContainer)
        val ok = keyboardContainer.findViewById<Button>(R.id.time_keyboard_ok_button)
        val colon = keyboardContainer.findViewById<Button>(R.id.time_keyboard_colon_button)
        val colonLine = keyboardContainer.findViewById<View>(R.id.time_keyboard_colon_line)
        // the colon button serves as backspace
        colon.text = "\u2190"
        CurrencyButtonsHelper(view).setCallback(object : OnCurrencyButtonCallback {
            override fun onCurrencyButtonCallback(value: String) {
                if (value == "OK") {
                    updateValuesWithKeyboard()
                    updateKeyboardResultLabel()
                    closeViewWithCallback()
                } else {
                    keypadButtonPressed(value)
                }
            }
        })


        var quickButtonsInner = view.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
        quickButtonsInner.removeAllViews()
        View.inflate(view.context, R.layout.currency_keyboard_switch, quickButtonsInner)

        var switch: RadioGroup = quickButtonsInner.findViewById(R.id.currency_keyboard_switch)
        // The listener is removed before the programmatic check so that setting the initial type
        // does not fire switchChanged.
        switch.setOnCheckedChangeListener(null)

        if (wageType == WageType.PERCENT) {
            switch.check(R.id.currency_keyboard_switch_percentage)
        } else if (wageType == WageType.PER_SHIFT) {
            switch.check(R.id.currency_keyboard_switch_per_shift)
        } else {
            switch.check(R.id.currency_keyboard_switch_per_hour)
        }
        switch.setOnCheckedChangeListener { radioGroup, i ->
            switchChanged(switch)
        }
        if (isExtraPay) {
            switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_hour).text = currencySymbolPrefix+ currencySymbolSuffix + "/" + CalUtil.get(view.context).durationHourSymbol()
            switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_shift).text = currencySymbolPrefix + currencySymbolSuffix
        }
        setupSwipe(switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_hour))
        setupSwipe(switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_percentage))
        setupSwipe(switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_shift))
        if (!showPercent) {
            switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_percentage).visibility = View.GONE
        }
        ViewUtil.updateRadioLines(switch)

        // The wage-type switch only shows in extra-pay or wage mode.
        if (!isExtraPay && !isWage) {
            switch.visibility = View.GONE
        }
    }

    /**
     * Stores the new type, restores any amount saved at the previous switch change, and saves the
     * current amount for the next one. The leading "0" keeps an empty integer part parsable, e.g.
     * integer "12" and decimal "5" read as "012.5", which is 12.5.
     */
    public fun switchChanged(switch: RadioGroup) {
        val tmpValue = ("0" + keyboardNumberFull + "." + keyboardDecimal).toDouble()
        if (switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_percentage).isChecked) {
            wageType = WageType.PERCENT
        } else if (switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_shift).isChecked) {
            wageType = WageType.PER_SHIFT
        } else {
            wageType = WageType.PER_HOUR
        }
        switchRecoveryValue?.let {
            updateKeyboaredNumbers(it)
            this.keyboardNumberFullFinished = true
            keyboardChanged = false
        }
        ViewUtil.updateRadioLines(switch)
        switchRecoveryValue = tmpValue
        updateKeyboardResultLabel()
    }

    /**
     * Rounds to cents and splits them, e.g. 3.05 becomes 305 cents, integer "3" and decimal "5",
     * padded to "05" for two fraction digits. With no fraction digits, keyboardDecimal is left
     * unchanged.
     */
    fun updateKeyboaredNumbers(value: Double) {
        val cents = Math.round(value * 100)
        val baseValue = floor(cents / 100.0).toInt()
        val decimalPlacesValue = (cents - baseValue * 100L).toInt()
        keyboardNumberFull = "$baseValue"
        if (decimalMax > 0) {
            keyboardDecimal = "$decimalPlacesValue"
            while (keyboardDecimal.length < decimalMax) {
                keyboardDecimal = "0" + keyboardDecimal
            }
        }
    }

    /**
     * Each callback is reached only when the ones before it in the chain are null.
     */
    fun closeViewWithCallback() {
        extraPayCallback?.let {
            this.extraPayCallback!!.extraPayCallback(this.value, wageType)
        } ?: wageCallback?.let {
            this.wageCallback!!.wageCallback(Wage(this.value, wageType))
        } ?: decimalCallback?.let {
            this.decimalCallback!!.decimalCallback(this.value)
        }
        super.closeView()
    }

    /**
     * Backspace removes the last decimal digit first; when no decimal digits are left but the
     * separator is shown, it removes the separator; otherwise it removes an integer digit.
     * Pressing the separator again after it is shown clears the decimal digits. The integer part
     * is limited to numberFullMax digits and the decimal part to two.
     */
    fun keypadButtonPressed(title: String) {
        switchRecoveryValue = null
        if ("AC" == title) {
            keyboardChanged = true
            showDecimalSeperator = false
            keyboardNumberFullFinished = false
            keyboardDecimal = ""
            keyboardNumberFull = ""
        } else if ("\u2190" == title) {
            keyboardChanged = true
            if (keyboardDecimal.length > 0) {
                keyboardDecimal = keyboardDecimal.dropLast(1)
                keyboardNumberFullFinished = true
                showDecimalSeperator = true
            } else if (keyboardNumberFull.length > 0) {
                if (showDecimalSeperator) {
                    showDecimalSeperator = false
                    keyboardNumberFullFinished = false
                } else {
                    keyboardNumberFull = keyboardNumberFull.dropLast(1)
                }
            }
        } else if (viewUtil().decimalSeperator() == title) {
            if (keyboardNumberFullFinished) {
                keyboardChanged = true
                keyboardDecimal = ""
            } else {
                showDecimalSeperator = true
                keyboardNumberFullFinished = true
                // Before any edit an empty entry stays empty and a preset value is replaced by "0".
                // After edits, an empty integer part becomes "0" so the label reads "0.".
                if (!keyboardChanged && keyboardNumberFull.length == 0 && keyboardDecimal.length == 0) {
                    // set keep
                } else if (!keyboardChanged) {
                    keyboardChanged = true
                    keyboardNumberFull = "0"
                    keyboardDecimal = ""
                } else if (keyboardNumberFull.length == 0) {
                    keyboardNumberFull = "0"
                }
            }
        } else {
            if (!keyboardChanged) {
                keyboardNumberFull = ""
                keyboardDecimal = ""
                keyboardNumberFullFinished = false
                showDecimalSeperator = false
            }
            // toInt throws NumberFormatException for any title that is not an integer, so only
            // digit keys get past this line.
            val intval = title.toInt() // hide symbols
            keyboardChanged = true
            if (!keyboardNumberFullFinished) {
                if (keyboardNumberFull.length == 0) {
                    keyboardNumberFull = title
                } else {
                    if (keyboardNumberFull.length < numberFullMax) {
                        keyboardNumberFull += title
                    }
                }
            } else {
                keyboardNumberFullFinished = true
                if (keyboardDecimal.length == 0) {
                    keyboardDecimal = title
                } else if (keyboardDecimal.length == 1) {
                    keyboardDecimal += title
                }
            }
        }

        // The stored value is only refreshed once two decimal digits are typed; otherwise it is
        // set when OK is pressed.
        if (keyboardNumberFullFinished && keyboardDecimal.length == 2) {
            updateValuesWithKeyboard()
        }
        updateKeyboardResultLabel()
    }

    /**
     * Unlike initWage, this does not set value or reset keyboardChanged; the value is computed
     * from the digit strings in onCreateView.
     */
    fun initExtraPay(value: Double, headline: String, wageType: WageType, showPercent: Boolean) {
        this.headline = headline
        this.isExtraPay = true
        this.wageType = wageType
        this.showPercent = showPercent
        showDecimalSeperator = false
        updateKeyboaredNumbers(value)
    }

    fun initDecimal(value: Double, headline: String) {
        this.headline = headline
        showDecimalSeperator = false
        keyboardChanged = false
        updateKeyboaredNumbers(value)
    }
    fun initWage(wage: Wage, headline: String) {
        this.headline = headline
        this.isWage = true
        this.value = wage.wageValue()
        this.wageType = wage.typeValue()
        this.showPercent = false
        showDecimalSeperator = false
        keyboardChanged = false
        updateKeyboaredNumbers(this.value)
    }

    fun updateValuesWithKeyboard() {
        this.value = finishKeyboardInput()
    }

    /**
     * Has the side effect of turning an empty integer part into "0". One decimal digit counts as
     * tenths and two as hundredths, e.g. "12" with "5" gives 12.5 and "12" with "05" gives 12.05.
     */
    fun finishKeyboardInput(): Double {
        if (keyboardNumberFull.length == 0) {
            keyboardNumberFull = "0"
        }
        val valueNumber = keyboardNumberFull.toDouble()
        var valueDecimal = 0.0
        if (keyboardDecimal.length > 1) {
            valueDecimal = (keyboardDecimal.toDouble() / 100)
        } else if (keyboardDecimal.length > 0) {
            valueDecimal = (keyboardDecimal.toDouble() / 10)
        }
        val value = valueNumber + valueDecimal
        return value
    }

    /**
     * The integer part is formatted with the locale's grouping and the decimal digits are appended
     * as typed, e.g. "1234" and "5" show as "1,234.5" in a US locale.
     */
    fun updateKeyboardResultLabel() {
        val valueNumber = if (keyboardNumberFull.length > 0) keyboardNumberFull.toDouble() else 0.0
        var valueDecimal = 0.0
        if (keyboardDecimal.length == 1) {
            valueDecimal = keyboardDecimal.toDouble() / 10
        } else if (keyboardDecimal.length == 2) {
            valueDecimal = keyboardDecimal.toDouble() / 100
        }

        var valueNumberFormated = NumberFormat.getInstance().format(valueNumber)
        var result = ""

        if (keyboardDecimal.length > 0) {
            valueNumberFormated += decimalSeperator + keyboardDecimal
        } else {
            if (showDecimalSeperator) {
                valueNumberFormated += decimalSeperator
            }
        }
        // Reads as (neither extra pay nor wage) or (type is not PERCENT), so plain decimal mode
        // always shows a currency amount, and a percent sign appears only for extra pay or wage of
        // type PERCENT.
        if (!isExtraPay && !isWage || wageType != WageType.PERCENT) {
            if ((isExtraPay || isWage) && wageType == WageType.PER_HOUR) {
                result = currencySymbolPrefix + valueNumberFormated + currencySymbolSuffix + '/' + calUtil().durationHourSymbol()
            } else {
                result = currencySymbolPrefix + valueNumberFormated + currencySymbolSuffix
            }
        } else {
            result = valueNumberFormated + "%"
        }
        if (isExtraPay) {
            result = "+ " + result
        }
        keyboardLastResult = result
        resultLabel!!.text = result
    }
}
