/*
 * A bottom-card keypad for entering an amount as separate whole and fraction digit strings, shown
 * with the locale's currency symbol and, in wage or extra-pay mode, a radio switch for the wage
 * type. Callers pick a mode with initDecimal, initExtraPay or initWage and set the symbol and
 * callbacks before the view is created, because onCreateView and setupKeyboard read that state.
 * Each key press goes through keypadButtonPressed, which edits the digit strings and redraws the
 * label. OK parses the digits into value, hands it to one callback and dismisses the card.
 */
package app.zentalin.common.ui.keyboard

import android.content.Context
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

import app.zentalin.R
import app.zentalin.common.extensions.setupSwipe
import app.zentalin.common.ui.dialog.InteractionFragment
import app.zentalin.common.ui.view.CurrencyButtonsHelper
import app.zentalin.common.ui.view.OnCurrencyButtonCallback
import app.zentalin.common.utils.CalUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.Wage
import app.zentalin.common.utils.WageType

import java.text.DecimalFormat
import java.text.NumberFormat
import kotlin.math.floor

class CurrencyKeyboardFragment : InteractionFragment() {

  private lateinit var mainView: View
  private var decimalCallback: DecimalCallback? = null
  private var wageCallback: WageCallback? = null
  private var extraPayCallback: ExtraPayCallback? = null

  private var value: Double = 0.0
  private var wageType: WageType = WageType.PER_HOUR
  private var showPercent: Boolean = false
  private var isWage: Boolean = false
  private var isExtraPay: Boolean = false

  private var currencySymbol: String? = null

  private var headline: String = ""

  /**
   * Only one callback fires, checked in order: extra pay, then wage, then decimal. For extra pay,
   * a multiplier below 1 is raised to 1.0 (0.5 becomes 1.0). It reads the value field as it
   * stands, so the OK handler refreshes it first.
   */
  fun closeViewWithCallback() {
    extraPayCallback?.let {
      var value = value
      if (wageType == WageType.MULTIPLIER && value < 1) {
        value = 1.0
      }
      it.extraPayCallback(value, wageType)
    } ?: run {
      wageCallback?.let {
        it.wageCallback(Wage(value, wageType))
      } ?: run {
        decimalCallback?.decimalCallback(value)
      }
    }
    dismiss()
  }

  /// Keyboard
  private var keyboardNumberFull: String = "0"
  /**
   * Fraction digits as typed; the keypad lets at most two in.
   */
  private var keyboardDecimal: String = "0"
  private var keyboardLastResult: String = ""
  /**
   * Amount captured by the last wage-type switch. Any key press clears it, so only back-to-back
   * switches reuse it.
   */
  private var switchRecoveryValue: Double? = null
  /**
   * True once the separator is entered; from then on, digits go to the fraction.
   */
  private var keyboardNumberFullFinished: Boolean = false

  /**
   * Set in onCreateView from the currency format: the symbol goes either before or after the
   * number.
   */
  private var currencySymbolPrefix: String = ""
  private var currencySymbolSuffix: String = ""
  private var decimalSeperator: String = "."
  private var decimalMax: Int = 2
  /**
   * Cap on whole-part digits, recomputed as 9 minus decimalMax.
   */
  private var numberFullMax: Int = 7

  /**
   * One fraction digit counts as tenths and two as hundredths, so whole "12" with "5" gives 12.5,
   * and with "05" gives 12.05. An empty whole part is stored back as "0".
   */
  fun finishKeyboardInput(): Double {
    if (keyboardNumberFull.isEmpty()) {
      keyboardNumberFull = "0"
    }
    val full = keyboardNumberFull.toDouble()

    val decimal = if (keyboardDecimal.length > 1) {
      keyboardDecimal.toDouble() / 100
    } else if (keyboardDecimal.isNotEmpty()) {
      keyboardDecimal.toDouble() / 10
    } else {
      0.0
    }
    return full + decimal
  }

  /**
   * False while the preloaded amount is untouched, so the first digit or separator replaces it
   * instead of appending.
   */
  private var keyboardChanged: Boolean = false

  /**
   * Plain-amount mode; the wage switch is hidden later because neither isWage nor isExtraPay is
   * set.
   */
  fun initDecimal(value: Double, headline: String) {
    this.headline = headline
    showDecimalSeperator = false
    keyboardChanged = false
    updateKeyboaredNumbers(value)
  }

  /**
   * showPercent decides whether the percent and multiplier options stay visible.
   */
  fun initExtraPay(value: Double, headline: String, wageType: WageType, showPercent: Boolean) {
    this.headline = headline
    isExtraPay = true
    this.wageType = wageType
    this.showPercent = showPercent
    showDecimalSeperator = false
    updateKeyboaredNumbers(value)
  }

  /**
   * Loads both amount and wage type from the Wage, so the switch opens on the stored type.
   */
  fun initWage(wage: Wage, headline: String) {
    this.headline = headline
    isWage = true
    value = wage.wageValue()
    wageType = wage.typeValue()
    showPercent = false
    showDecimalSeperator = false
    keyboardChanged = false

    updateKeyboaredNumbers(value)
  }

  /**
   * AC empties both parts. Backspace removes fraction digits first, then the separator, then whole
   * digits. The separator, if pressed again after the fraction started, clears the fraction. For
   * example, with 12.50 preloaded, pressing 3, the separator, 4 and 5 gives whole "3" and fraction
   * "45", and value becomes 3.45.
   */
  fun keypadButtonPressed(title: String) {
    switchRecoveryValue = null
    if ("AC" == title) {
      keyboardChanged = true
      showDecimalSeperator = false
      keyboardDecimal = ""
      keyboardNumberFull = ""
      keyboardNumberFullFinished = false
    } else if ("←" == title) {
      keyboardChanged = true
      if (keyboardDecimal.isNotEmpty()) {
        keyboardDecimal = keyboardDecimal.dropLast(1)
        keyboardNumberFullFinished = true
        showDecimalSeperator = true
      } else {
        if (keyboardNumberFull.isNotEmpty()) {
          if (showDecimalSeperator) {
            showDecimalSeperator = false
            keyboardNumberFullFinished = false
          } else {
            keyboardNumberFull = keyboardNumberFull.dropLast(1)
          }
        }
      }
    } else if (title == viewUtil().decimalSeperator()) {
      if (keyboardNumberFullFinished) {
        keyboardDecimal = ""
        keyboardChanged = true
      } else {
        if (!keyboardChanged) {
          keyboardDecimal = ""
          keyboardNumberFull = ""
        }
        keyboardChanged = true
        showDecimalSeperator = true
        keyboardNumberFullFinished = true
        // Gives an empty whole part a "0" so the separator shows as "0.".
        if ((keyboardChanged || keyboardNumberFull.isNotEmpty() || keyboardDecimal.isNotEmpty()) && keyboardNumberFull.isEmpty()) {
          keyboardNumberFull = "0"
        }
      }
    } else {
      if (!keyboardChanged) {
        keyboardDecimal = ""
        keyboardNumberFull = ""
        keyboardNumberFullFinished = false
        showDecimalSeperator = false
      }
      // only digits are accepted here
      title.toInt()
      // Past the toInt check, which throws NumberFormatException for any non-digit title.
      keyboardChanged = true
      if (!keyboardNumberFullFinished) {
        // not finished
        if (keyboardNumberFull.isEmpty()) {
          keyboardNumberFull = title
        } else if (keyboardNumberFull.length < numberFullMax) {
          keyboardNumberFull += title
        }
      } else {
        keyboardNumberFullFinished = true
        if (keyboardDecimal.isEmpty()) {
          keyboardDecimal = title
        } else if (keyboardDecimal.length == 1) {
          keyboardDecimal += title
        }
      }
    }

    // both decimals entered: take over the value
    if (keyboardNumberFullFinished && keyboardDecimal.length == 2) {
      updateValuesWithKeyboard()
    }

    updateKeyboardResultLabel()
  }

  private lateinit var resultLabel: TextView
  private lateinit var resultHint: TextView

  fun updateKeyboardResultLabel() {
    var full: Double = 0.0
    if (keyboardNumberFull.isNotEmpty()) {
      full = keyboardNumberFull.toDouble()
    }

    val decimal: Int = when (keyboardDecimal.length) {
      1 -> {
        keyboardDecimal.toDouble().toInt()
      }
      2 -> {
        keyboardDecimal.toDouble().toInt()
      }
      else -> {
        0
      }
    }

    // The whole part uses the locale's grouping, but fraction digits are added raw, so "5" shows
    // as "12.5" and not "12.50".
    var text: String = NumberFormat.getInstance().format(full)
    if (keyboardDecimal.isNotEmpty()) {
      text += decimalSeperator + keyboardDecimal
    } else if (showDecimalSeperator) {
      text += decimalSeperator
    }

    // Percent adds "%", multiplier adds "x", per-hour adds the currency and "/" plus the hour
    // symbol, and any other type adds just the currency.
    if (isExtraPay || isWage) {
      if (wageType == WageType.PERCENT) {
        text = "$text%"
      }
      else if (wageType == WageType.MULTIPLIER) {
        text = "$text" + "x"
      }
      else if (wageType == WageType.PER_HOUR) {
        text = currencySymbolPrefix + text + currencySymbolSuffix + "/" + calUtil().durationHourSymbol()
      }
      else {
        text = currencySymbolPrefix + text + currencySymbolSuffix
      }
    }
    else {
      text = currencySymbolPrefix + text + currencySymbolSuffix
    }

    // Extra pay is shown as an addition, e.g. "+ $12.5", except for multipliers.
    if (isExtraPay && wageType != WageType.MULTIPLIER) {
      text = "+ $text"
    }

    keyboardLastResult = text

    resultLabel.text = text
  }

  /**
   * Whether the label ends with a bare separator when no fraction digits exist yet.
   */
  private var showDecimalSeperator: Boolean = false

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    val view: ViewGroup =
      inflater.inflate(R.layout.duration_keyboard_fragment, container, false) as ViewGroup
    setupCard(view)

    val numberFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
    var curSymbol = numberFormat.decimalFormatSymbols.currencySymbol
    // Formatting 10 shows where the locale puts the symbol: a leading symbol makes it a prefix,
    // otherwise it becomes a suffix after a space. A symbol set with setCurrencySymbol replaces
    // the locale's symbol but keeps that position.
    val fullCurSymbol = numberFormat.format(10L)

    // prefix suffix
    if (fullCurSymbol.startsWith(curSymbol)) {
      if (currencySymbol != null) {
        currencySymbolPrefix = "$currencySymbol"
      } else {
        currencySymbolPrefix = "$curSymbol"
      }
    } else {
      if (currencySymbol != null) {
        currencySymbolSuffix = " $currencySymbol"
      } else {
        currencySymbolSuffix = " $curSymbol"
      }
    }
    decimalSeperator = "${numberFormat.decimalFormatSymbols.decimalSeparator}"
    // For a currency with 2 fraction digits this makes numberFullMax 7; with 0 it is 9.
    decimalMax = numberFormat.minimumFractionDigits
    showDecimalSeperator = decimalMax > 0
    numberFullMax = 9 - decimalMax

    mainView = view
    // Moves the card up by the navigation bar height; the shadow moves by the same amount less
    // 10dp.
    val mainMarginBottom: Int = viewUtil().getNaviBarHeight(requireContext())
    val mainFragmentView = view.findViewById<ViewGroup>(R.id.fragment_main)
    val mainFragmentParams = mainFragmentView.layoutParams as FrameLayout.LayoutParams
    mainFragmentParams.bottomMargin = mainFragmentParams.bottomMargin + mainMarginBottom
    mainFragmentView.layoutParams = mainFragmentParams

    // shadow
    val shadow = view.findViewById<ImageView>(R.id.fragment_main_shadow)
    val shadowParams = shadow.layoutParams as FrameLayout.LayoutParams
    shadowParams.bottomMargin =
      shadowParams.bottomMargin + mainMarginBottom - viewUtil().dpToPx(10.0f)
    shadow.layoutParams = shadowParams

    resultLabel = view.findViewById(R.id.duration_keyboard_result_label_1)
    resultHint = view.findViewById(R.id.duration_keyboard_result_hint_1)
    resultHint.visibility = View.GONE

    // quick buttons area gets dark mode colors
    val btnsContainerOut =
      view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_outer)
    val btnsContainerIn =
      view.findViewById<ViewGroup>(R.id.time_keyboard_quick_buttons_inner)
    if (ViewUtil.isDarkMode(requireContext())) {
      btnsContainerOut.setBackgroundColor(
        ViewUtil.getStyledColor(
          R.attr.background, requireContext()
        )
      )
      btnsContainerIn.setBackgroundColor(
        ViewUtil.getStyledColor(
          R.attr.backgroundCard, requireContext()
        )
      )

      val btnsInLayoutParams = btnsContainerIn.layoutParams as FrameLayout.LayoutParams
      btnsInLayoutParams.topMargin =
        ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
      btnsInLayoutParams.bottomMargin =
        ViewUtil.getDimension(R.attr.lineHeight, requireContext()).toInt()
      btnsContainerIn.layoutParams = btnsInLayoutParams

    }

    val headerView = view.findViewById<View>(R.id.time_keyboard_header_default)
    ViewUtil.colorBackgroundDrawable(
      headerView,
      ViewUtil.getStyledColor(R.attr.backgroundCard, requireContext())
    )

    // set header txt
    val headerTxt = view.findViewById<TextView>(R.id.duration_keyboard_header_title)
    headerTxt.text = headline

    setupKeyboard()
    updateKeyboardResultLabel()

    // Parses the preloaded digits so that OK without edits returns the preload, rounded to
    // hundredths.
    updateValuesWithKeyboard()

    return view
  }

  /**
   * The setters take effect only if called before the view is created.
   */
  fun setCurrencySymbol(currencySymbol: String?) {
    this.currencySymbol = currencySymbol
  }

  fun setDecimalCallback(callback: DecimalCallback?) {
    decimalCallback = callback
  }

  fun setWageCallback(callback: WageCallback?) {
    wageCallback = callback
  }

  fun setExtraPayCallback(callback: ExtraPayCallback?) {
    extraPayCallback = callback
  }

  fun updateKeyboaredNumbers(value: Double) {
    // The fraction is rounded to hundredths and zero-padded to decimalMax, e.g. 3.05 gives "3" and
    // "05".
    val floatingValue = floor(Math.round(value * 100) / 100.0)

    // take the fraction as hundredths (ex.: 1.4 -> 40)
    val restValueRounded = (Math.round(value * 100) % 100).toInt()

    keyboardNumberFull = "${floatingValue.toInt()}"

    if (decimalMax > 0) {
      keyboardDecimal = restValueRounded.toString()
      while (keyboardDecimal.length <  decimalMax)
      {
        keyboardDecimal = "0$keyboardDecimal"
      }
    }
  }

  fun updateValuesWithKeyboard() {
    value = finishKeyboardInput()
  }

  fun setupKeyboard() {
    val mainView = mainView

    // Writes a shared preference flag each time the keypad is built.
    Preferences.get(requireContext()).timeButtonKeyboard = true

    val btnsContainerIn =
        mainView.findViewById<FrameLayout>(R.id.time_keyboard_input_container)
    // Clearing first keeps repeated calls from stacking keypads in the container.
    btnsContainerIn.removeAllViews()
    View.inflate(mainView.context, R.layout.time_buttons_view, btnsContainerIn)

    // bottom line
    val okBtn = btnsContainerIn.findViewById<View>(R.id.time_keyboard_ok_button)
    val clearBtn = btnsContainerIn.findViewById<Button>(R.id.time_keyboard_colon_button)
    val clearLine = btnsContainerIn.findViewById<View>(R.id.time_keyboard_colon_line)
    // The colon button is relabelled to act as backspace.
    clearBtn.text = "←"

    // The helper reports button titles. "OK" commits and closes; every other title goes to
    // keypadButtonPressed.
    CurrencyButtonsHelper(mainView).setCallback(object: OnCurrencyButtonCallback {
      override fun onCurrencyButtonCallback(title: String) {
        if (title == "OK") {
          updateValuesWithKeyboard()
          updateKeyboardResultLabel()
          closeViewWithCallback()
        }
        else {
          keypadButtonPressed(title)
        }
      }
    })

    // wage type switch

    val btnsContainerOut =
      mainView.findViewById<FrameLayout>(R.id.time_keyboard_quick_buttons_inner)
    btnsContainerOut.removeAllViews()
    View.inflate(mainView.context, R.layout.currency_keyboard_switch, btnsContainerOut)
    val switch =
      btnsContainerOut.findViewById<RadioGroup>(R.id.currency_keyboard_switch)

    // The listener is detached so that the check below does not run switchChanged and capture a
    // recovery value.
    switch!!.setOnCheckedChangeListener(null)

    // check the option matching the wage type
    if (wageType == WageType.PERCENT) {
      switch.check(R.id.currency_keyboard_switch_percentage)
    }
    else if (wageType == WageType.PER_SHIFT) {
      switch.check(R.id.currency_keyboard_switch_per_shift)
    }
    else if (wageType == WageType.MULTIPLIER) {
      switch.check(R.id.currency_keyboard_switch_multiplier)
    }
    else {
      switch.check(R.id.currency_keyboard_switch_per_hour)
    }

    // update UI on change
    switch.setOnCheckedChangeListener { _, _ ->
      switchChanged(switch)
    }

    if (isExtraPay) {
      // In extra-pay mode, the per-hour and per-shift options show only the currency and unit,
      // with no number.
      switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_hour).text = "$currencySymbolPrefix${currencySymbolSuffix}/${CalUtil.get(mainView.context).durationHourSymbol()}"
      switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_shift).text = "$currencySymbolPrefix${currencySymbolSuffix}"
    }

    // add touch interaction
    switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_hour).setupSwipe()
    switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_percentage).setupSwipe()
    switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_shift).setupSwipe()

    // Hiding both options leaves only the per-hour and per-shift choices.
    if (!showPercent) {
      val percentageView = switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_percentage)
      percentageView.visibility = View.GONE

      val multiplierView = switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_multiplier)
      multiplierView.visibility = View.GONE
    }

    ViewUtil.updateRadioLines(switch)

    // Plain-amount mode shows no switch.
    if (!isExtraPay && !isWage) {
      switch.visibility = View.GONE
    }
  }

  fun switchChanged(switch: RadioGroup) {
    // Snapshot of the entry taken before any restore, e.g. whole "12" and fraction "5" give
    // "012.5", which is 12.5. Empty parts give "0.", which parses as 0.0.
    val fullNum = "0" + keyboardNumberFull + "." + keyboardDecimal

    if (switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_percentage).isChecked) {
      wageType = WageType.PERCENT
    }
    else if (switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_per_shift).isChecked) {
      wageType = WageType.PER_SHIFT
    }
    else if (switch.findViewById<RadioButton>(R.id.currency_keyboard_switch_multiplier).isChecked) {
      wageType = WageType.MULTIPLIER
    }
    else {
      wageType = WageType.PER_HOUR
    }

    // If the previous action was also a switch, this reloads the keypad from the captured amount
    // and marks it untouched, so the next digit starts a fresh entry.
    switchRecoveryValue?.let {
      updateKeyboaredNumbers(it)
      keyboardNumberFullFinished = true
      keyboardChanged = false
    }

    ViewUtil.updateRadioLines(switch)
    switchRecoveryValue = fullNum.toDouble()
    updateKeyboardResultLabel()
  }
}
