/*
 * Provides one shared helper per context for locale-aware number, currency and duration text,
 * dp/sp/px conversion, system bar and screen measurement, color parsing and hex conversion, and
 * report card padding. Instance members read resources and display metrics from the context given
 * to the singleton holder. Companion functions take a context or view on each call and work on
 * theme attributes, state-list drawables, radio separator lines and DiffUtil callbacks. Fonts load
 * eagerly when the instance is built, and the two color caches are plain mutable maps shared by
 * every caller.
 */
package app.zentalin.common.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.Size
import android.util.TypedValue
import android.view.Display
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.children
import androidx.recyclerview.widget.DiffUtil

import app.zentalin.R
import app.zentalin.common.extensions.getActivity

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * The private constructor is handed to the companion's SingletonHolder as its factory, so other
 * code cannot construct instances directly.
 */
class ViewUtil private constructor(private val context: Context) {

    /**
     * The !! turns a null font into an exception while the instance is being built, not when the
     * font is first used.
     */
    val zentalinTypeface: Typeface = ResourcesCompat.getFont(context, R.font.zentalin)!!
    val heavyTypeFace: Typeface = ResourcesCompat.getFont(context, R.font.roboto_black)!!
    val boldTypeFace: Typeface = ResourcesCompat.getFont(context, R.font.roboto_bold)!!
    val mediumTypeFace: Typeface = ResourcesCompat.getFont(context, R.font.roboto_medium)!!
    val regularTypeFace: Typeface = ResourcesCompat.getFont(context, R.font.roboto_regular)!!
    private val condensedRegularTypeFace: Typeface = ResourcesCompat.getFont(context, R.font.roboto_condensed_regular)!!
    private val condensedMediumTypeFace: Typeface = ResourcesCompat.getFont(context, R.font.plex_sans_condensed_medium)!!
    private val condensedBoldTypeFace: Typeface = ResourcesCompat.getFont(context, R.font.roboto_condensed_bold)!!
    /**
     * Compiled once at construction so callers can reuse the pattern without recompiling it; the
     * whole match is captured as group 1.
     */
    val emojiPattern: Pattern = Pattern.compile("([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])")

    /**
     * Expects a value already in percent units and divides by 100 because the percent format
     * multiplies by 100, so 12.5 prints as "12.50%" in a US locale. A minimum of two fraction
     * digits also raises the maximum to two.
     */
    fun formatPercentage(value: Double): String {
        val percentageFormat = java.text.NumberFormat.getPercentInstance()
        percentageFormat.minimumFractionDigits = 2
        return percentageFormat.format(value / 100f)
    }

    /**
     * Prints up to two decimals and drops trailing zeros, so 2.0 gives "2x" and 0.25 gives
     * "0.25x". The minimum integer digit keeps the leading zero.
     */
    fun formatMultiplier(value: Double): String {
        val multiplierFormat = java.text.NumberFormat.getNumberInstance()
        multiplierFormat.minimumFractionDigits = 0
        multiplierFormat.maximumFractionDigits = 2
        multiplierFormat.minimumIntegerDigits = 1
        return multiplierFormat.format(value) + "x"
    }

    /**
     * Prints at most one decimal with default-locale grouping, so 1234.56 gives "1,234.6" in a US
     * locale.
     */
    fun formatCount(count: Double): String {
        val countFormat = java.text.NumberFormat.getNumberInstance()
        countFormat.minimumFractionDigits = 0
        countFormat.maximumFractionDigits = 1
        countFormat.minimumIntegerDigits = 1
        return countFormat.format(count)
    }

    /**
     * A given symbol replaces only the currency sign; separators still come from the default
     * locale. Decimals are dropped only when the value is whole, so 12.0 gives "$12" while 12.5
     * keeps "$12.50".
     */
    fun formatCurrency(value: Double, currencySymbol: String?, hideZeroDecimals: Boolean = false): String {
        val currencyFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
        if (currencySymbol != null) {
            val symbols = DecimalFormatSymbols(Locale.getDefault())
            symbols.currencySymbol = currencySymbol
            currencyFormat.decimalFormatSymbols = symbols
        }
        if (hideZeroDecimals && value % 1 == 0.toDouble()) {
            currencyFormat.minimumFractionDigits = 0
            currencyFormat.maximumFractionDigits = 0
        }
        return currencyFormat.format(value)
    }

    /**
     * Uses the same symbol override as formatCurrency but always keeps the currency's decimals,
     * then appends "/" and the hour symbol.
     */
    fun formatCurrencyPerHour(value: Double, currencySymbol: String?): String {
        val currencyFormat = NumberFormat.getCurrencyInstance() as DecimalFormat
        if (currencySymbol != null) {
            val symbols = DecimalFormatSymbols(Locale.getDefault())
            symbols.currencySymbol = currencySymbol
            currencyFormat.decimalFormatSymbols = symbols
        }
        return currencyFormat.format(value) + "/" + CalUtil.get(context).durationHourSymbol()
    }

    /**
     * Only TYPE_DECIMAL gives decimal hours; every other format is delegated to TimeInterval.
     */
    fun formatDuration(format: ReportHoursResultFormat, value: Double): String {
        return if (format == ReportHoursResultFormat.TYPE_DECIMAL) {
            formattedDecimalHours(value)
        } else {
            TimeInterval(value).formattedDurationHours(context)
        }
    }

    /**
     * Always prints exactly two decimals with the hour symbol appended and no space, so 1.5 gives
     * "1.50" plus the symbol.
     */
    fun formattedDecimalHours(value: Double): String {
        val decimalNumberFormat = java.text.NumberFormat.getInstance()
        decimalNumberFormat.minimumFractionDigits = 2
        decimalNumberFormat.maximumFractionDigits = 2
        decimalNumberFormat.minimumIntegerDigits = 1
        return decimalNumberFormat.format(value) + CalUtil.get(context).durationHourSymbol()
    }

    /**
     * Reads the default locale's separator; prefixing "" turns the char into a String.
     */
    fun decimalSeperator(): String {
        return "" + DecimalFormatSymbols().decimalSeparator
    }

    /**
     * Plays haptic feedback on the window's decor view rather than a sound. A null activity does
     * nothing, and runCatching swallows any exception.
     */
    fun playInsertSound(activity: Activity?) {
        kotlin.runCatching {
            activity?.window?.decorView?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
        }
    }

    /**
     * The selected state is added before the empty catch-all state because a StateListDrawable
     * uses the first matching entry. Only the normal drawable is tinted with textColorPrimary.
     * Both drawables are theme attributes resolved through getStyledDrawable.
     */
    fun setImageButtonSelected(button: ImageView, normal: Int, selected: Int, context: Context) {
        val stateList = StateListDrawable()
        stateList.addState(intArrayOf(android.R.attr.state_selected), getStyledDrawable(selected, context))
        val normalDrawable = getStyledDrawable(normal, context)
        normalDrawable?.setTint(getStyledColor(R.attr.textColorPrimary, context))
        stateList.addState(intArrayOf(), normalDrawable)
        button.setImageDrawable(stateList)
    }

    fun dpToPx(dp: Int): Int {
        return dpToPx(dp.toFloat())
    }

    /**
     * toInt truncates, so 3dp at density 1.5 gives 4.5 and returns 4.
     */
    fun dpToPx(dp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dp, context.resources.displayMetrics).toInt()
    }

    /**
     * This rounds rather than truncating, so 5px at density 2.0 gives 2.5 and returns 3.
     */
    fun pxToDp(px: Float): Int {
        val metrics: DisplayMetrics = context.resources.displayMetrics
        return (px / metrics.density).roundToInt()
    }

    /**
     * Applies the user's font scale through the SP unit, then truncates like dpToPx.
     */
    fun spToPx(sp: Float): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            sp, context.resources.displayMetrics).toInt()
    }

    /**
     * Returns 0 when the platform defines no status_bar_height dimen.
     */
    fun getStatusBarHeight(): Int {
        return getAndoridResourceHeight("status_bar_height")
    }

    /**
     * Prefers the bottom navigation-bar inset of the activity's root window. When that is
     * unavailable, Q and later use the platform dimen and older versions use the screen-size
     * difference. The result never goes below 25dp, so a zero inset at density 2 still returns
     * 50px.
     */
    fun getNaviBarHeight(context: Context): Int {
        val insets = context.getActivity()?.window?.decorView?.let { ViewCompat.getRootWindowInsets(it) }?.getInsets(
            WindowInsetsCompat.Type.navigationBars())?.bottom
        return max(insets ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            max(getAndoridResourceHeight("navigation_bar_height"), context.viewUtil().dpToPx(25))
        else {
            getNavigationBarHeight(context)
        }, context.viewUtil().dpToPx(25))
    }

    /**
     * Looks the dimen up by name in the app package and returns 0 when it is absent.
     */
    fun getTabbarHeight(): Int {
        val resourceId: Int = context.resources.getIdentifier("design_bottom_navigation_height", "dimen", context.packageName)
        return if (resourceId > 0) {
            context.resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    // Difference between the real screen size and the usable app area
    fun getNavigationBarHeight(context: Context): Int {
        val appUsableSize = getAppUsableScreenSize(context)
        val realScreenSize = getRealScreenSize(context)
        // If usable width equals real height or usable height equals real width, the sizes are
        // treated as rotated and 0 is returned. Otherwise, real 1080x2400 with usable 1080x2280
        // gives 120 from the height difference, and a side bar at 2400x1080 against 2280x1080
        // gives 120 from the width difference.
        return if (appUsableSize.x != realScreenSize.y && appUsableSize.y != realScreenSize.x) {
            if (appUsableSize.y < realScreenSize.y) {
                realScreenSize.y - appUsableSize.y
            } else if (appUsableSize.x < realScreenSize.x) {
                realScreenSize.x - appUsableSize.x
            } else 0
        } else {
            Log.d("NaviBar: upside down!")
            0
        }
    }

    /**
     * Display.getSize reports the area left after system decorations, unlike getRealSize below.
     */
    fun getAppUsableScreenSize(context: Context): Point {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val size = Point()
        display.getSize(size)
        return size
    }

    fun getRealScreenSize(context: Context): Point {
        val windowManager: WindowManager =
            context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display: Display = windowManager.defaultDisplay
        val size = Point()
        display.getRealSize(size)
        return size
    }

    /**
     * A zero identifier means the platform has no dimen with that name, so 0 is returned instead
     * of throwing.
     */
    fun getAndoridResourceHeight(resourceId: String): Int {
        val resourceHeight: Int = context.resources.getIdentifier(resourceId, "dimen", "android")
        return if (resourceHeight > 0) {
            context.resources.getDimensionPixelSize(resourceHeight)
        } else 0
    }

    /**
     * Only alpha is scaled and RGB is kept, so factor 0.5 on an opaque color gives
     * Math.round(127.5) = 128.
     */
    fun adjustAlpha(color: Int, factor: Float): Int {
        return Color.argb(
            Math.round(Color.alpha(color) * factor),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    /**
     * Keyed by the full color int, including alpha, even though the cached string drops alpha.
     */
    private val hexColorCache = mutableMapOf<Int, String>()
    fun hexColor(colorInt: Int): String {
        var color = hexColorCache[colorInt]
        if (color == null) {
            // Masking removes alpha, so 0x80FF8800 becomes "ff8800": lowercase, with the leading
            // '#' cut off by substring(1).
            val rgb = colorInt and 0xffffff
            val result = java.lang.String.format("#%06X", rgb).lowercase()
            color = result.substring(1)
            hexColorCache[colorInt] = color
        }
        return color
    }

    /**
     * Width is the parent width minus twice the restricted padding plus 40dp, and height is
     * unchanged. At density 1 a 500px parent gets padding 50 and width 500-100+40 = 440.
     */
    fun reportCardSizeForRect(partentViewSize: Size): Size {
        val paddingLeft = cardPaddingLeft(partentViewSize, true)
        val width = partentViewSize.width - paddingLeft * 2f + dpToPx(40f)
        return Size(width.roundToInt(), partentViewSize.height)
    }

    /**
     * Widths up to 320dp get 9dp. When restricting, widths over 430dp get padding that centers a
     * 400dp content area. Everything else gets 18dp, so a 380dp width returns 18dp.
     */
    fun cardPaddingLeft(partentViewSize: Size, restrictMaxWidth: Boolean): Float {
        val paddingLeft = dpToPx(18f).toFloat()
        if (partentViewSize.width <= dpToPx(320f)) {
            return dpToPx(9f).toFloat()
        }
        if (restrictMaxWidth) {
            if (partentViewSize.width > dpToPx(430f)) {
                return (partentViewSize.width - dpToPx(400f)) / 2f
            }
        }
        return paddingLeft
    }

    /**
     * Keyed by the exact input string, so "#ff0000" and "ff0000" are cached separately.
     */
    private val colorCache = mutableMapOf<String, Int>()
    fun parseColor(colorString: String): Int {
        if (colorCache.containsKey(colorString)) {
            return colorCache[colorString]!!
        }
        // Accepts an optional '#' followed by 6 or 8 hex digits. Non-hex text makes toLong throw
        // NumberFormatException, and an empty string fails on the index. The length is checked
        // after parsing, so "#fff" parses and is then rejected without being cached.
        val startPostion = if (colorString[0] == '#') 1 else 0
        var color = colorString.substring(startPostion).toLong(16)
        if (colorString.length == startPostion + 6) {
            // No alpha given, make the color opaque
            color = color or 0x00000000ff000000L
        } else if (colorString.length != startPostion + 8) {
            throw IllegalArgumentException("Unknown color")
        }
        // toInt keeps the low 32 bits, so the 8-digit form is read as AARRGGBB, and "ff0000"
        // becomes 0xFFFF0000, which is a negative Int.
        val colorInt = color.toInt()
        colorCache[colorString] = colorInt
        return colorInt
    }

    fun preferredLanguage(): String {
        // Matching is by substring on Locale.toString(), so "pt_BR" yields "pt" and an unmatched
        // locale falls back to "en".
        val defaultLocal = Locale.getDefault().toString()

        // Later matches take precedence, "zh" wins over all others
        var language = if (defaultLocal.contains("de")) "de" else "en"
        if (defaultLocal.contains("es")) {
            language = "es"
        }
        if (defaultLocal.contains("fr")) {
            language = "fr"
        }
        if (defaultLocal.contains("ru")) {
            language = "ru"
        }
        if (defaultLocal.contains("it")) {
            language = "it"
        }
        if (defaultLocal.contains("nl")) {
            language = "nl"
        }
        if (defaultLocal.contains("ja")) {
            language = "ja"
        }
        if (defaultLocal.contains("ko")) {
            language = "ko"
        }
        if (defaultLocal.contains("pt")) {
            language = "pt"
        }
        if (defaultLocal.contains("tr")) {
            language = "tr"
        }
        if (defaultLocal.contains("zh")) {
            return "zh"
        }
        return language
    }

    fun privacyUrl(): String {
        // Every language except German maps to the English page.
        val preferredLanguage = if (preferredLanguage() == "de") "de" else "en"
        return "https://company.example/privacy_" + preferredLanguage + ".html"
    }

    fun getLocaleTag(): String {
        // Uses the first configured locale and gives "language_country", for example "en_GB". The
        // "en_US" fallback is used only when that locale is null.
        val locale: Locale? = context.resources.configuration.locales[0]
        return if (locale != null) {
            locale.language + "_" + locale.country
        } else {
            "en_US"
        }
    }

    /**
     * Returns hex without a leading '#', in the same form hexColor produces.
     */
    fun defaultEventColor(): String {
        return if (isDarkMode(context)) {
            "bababa"
        } else {
            "bababa"
        }
    }

    /**
     * The constructor reference is the holder's factory. The functions below use no instance state
     * and take their context or view explicitly.
     */
    companion object : SingletonHolder<ViewUtil, Context>(::ViewUtil) {

        fun updateRadioLines(switchGroup: RadioGroup) {
            val allButtons = ArrayList<View>()
            val lines = ArrayList<View>()

            val checkedButtonId = switchGroup.checkedRadioButtonId
            var totalVisibleButtons = 0
            // Children are split by type in layout order: RadioButtons are indexed as buttons, and
            // every other child is treated as a separator line.
            switchGroup.children.forEach {
                if (it is RadioButton) {
                    allButtons.add(it)
                    if (it.visibility == View.VISIBLE) {
                        totalVisibleButtons++
                    }
                } else {
                    lines.add(it)
                }
            }
            // With no checked button, findViewById(-1) finds nothing and indexOf gives -1, so
            // every line stays visible when three or more buttons show. Indices count invisible
            // buttons too, while the visibility threshold counts only visible ones.
            val activeButton = allButtons.indexOf(switchGroup.findViewById(checkedButtonId))

            // Line i is hidden when the checked button's index is i or i+1. All lines are hidden
            // when fewer than three buttons are visible.
            lines.forEachIndexed { index, line ->
                if (totalVisibleButtons < 3) {
                    line.visibility = View.INVISIBLE
                } else {
                    if (activeButton == index) {
                        line.visibility = View.INVISIBLE
                    } else if (activeButton - 1 == index) {
                        line.visibility = View.INVISIBLE
                    } else {
                        line.visibility = View.VISIBLE
                    }
                }
            }
        }

        /**
         * Reads the darkMode theme attribute as a dimension; any non-zero value means dark, and a
         * missing attribute reads as 0, which means false.
         */
        fun isDarkMode(context: Context): Boolean {
            return getDimension(R.attr.darkMode, context) != 0f
        }

        fun getStyledDrawable(itemId: Int, context: Context): Drawable? {
            // The value is read before recycle() because the TypedArray must not be used after it
            // is recycled.
            val ta = context.theme.obtainStyledAttributes(intArrayOf(itemId))
            val drawable = ta.getDrawable(0)
            ta.recycle()
            return drawable
        }

        fun getStyledColor(itemId: Int, context: Context): Int {
            val ta = context.theme.obtainStyledAttributes(intArrayOf(itemId))
            val color = ta.getColor(0, Color.BLACK)
            ta.recycle()
            return color
        }

        fun getDimension(itemId: Int, context: Context): Float {
            val ta = context.theme.obtainStyledAttributes(intArrayOf(itemId))
            val color = ta.getDimension(0, 0f)
            ta.recycle()
            return color
        }

        /**
         * The pressed entry goes first, because the empty catch-all state would otherwise always
         * match.
         */
        fun setImageButtonPressed(button: ImageView, normal: Int, pressed: Int, context: Context) {
            val stateList = StateListDrawable()
            stateList.addState(intArrayOf(android.R.attr.state_pressed), getStyledDrawable(pressed, context))
            stateList.addState(intArrayOf(), getStyledDrawable(normal, context))
            button.setImageDrawable(stateList)
        }

        fun setButtonBackground(button: View, normal: Int, pressed: Int, context: Context) {
            val stateList = StateListDrawable()
            // The pressed state is added only if a click listener is already set, so call this
            // after setOnClickListener to get pressed feedback.
            if (button.hasOnClickListeners()) {
                stateList.addState(intArrayOf(android.R.attr.state_pressed), getStyledDrawable(pressed, context))
            }
            stateList.addState(intArrayOf(), getStyledDrawable(normal, context))
            button.background = stateList
        }

        fun colorImage(imageView: ImageView, resourceId: Int, color: Int, context: Context) {
            // Loads the drawable without a theme, then tints the whole image with the color
            // filter.
            imageView.setImageDrawable(context.resources.getDrawable(resourceId, null))
            imageView.setColorFilter(color)
        }

        fun colorImageSecondary(imageView: ImageView, resourceId: Int, context: Context) {
            imageView.setImageDrawable(context.resources.getDrawable(resourceId, null))
            imageView.setColorFilter(getStyledColor(R.attr.imageColorSecondary, context))
        }

        fun colorImageSecondary(imageView: ImageView, context: Context) {
            imageView.setColorFilter(getStyledColor(R.attr.imageColorSecondary, context))
        }

        fun colorImagePrimary(imageView: ImageView, context: Context) {
            imageView.setColorFilter(getStyledColor(R.attr.textColorPrimary, context))
        }

        fun colorBackgroundDrawable(view: View, color: Int) {
            // Requires an existing background, because a null one throws on setTint.
            val background = view.background
            background.setTint(color)
            view.background = background
        }

        /**
         * Both checks compare the Int value, so an item with the same value counts as identical
         * and unchanged.
         */
        fun idTableDiff(): DiffUtil.ItemCallback<Int> {
            return object : DiffUtil.ItemCallback<Int>() {
                override fun areItemsTheSame(oldItem: Int, newItem: Int): Boolean {
                    return oldItem == newItem
                }

                override fun areContentsTheSame(oldItem: Int, newItem: Int): Boolean {
                    return oldItem == newItem
                }
            }
        }

        fun baseTableDiff(): DiffUtil.ItemCallback<BaseTableCell> {
            return object : DiffUtil.ItemCallback<BaseTableCell>() {
                /**
                 * Both checks compare only cellId, so a cell whose data changes but keeps its
                 * cellId reports unchanged contents and DiffUtil will not rebind it.
                 */
                override fun areItemsTheSame(oldItem: BaseTableCell, newItem: BaseTableCell): Boolean {
                    return oldItem.cellId == newItem.cellId
                }

                override fun areContentsTheSame(oldItem: BaseTableCell, newItem: BaseTableCell): Boolean {
                    return oldItem.cellId == newItem.cellId
                }
            }
        }
    }
}
