/*
 * Gathers extension helpers used across the app: date arithmetic in the default calendar and time
 * zone, view and color utilities, device and locale strings, event links, a network check, event
 * duration and coroutine helpers. Each date function copies the receiver into a fresh Calendar or
 * java.time value, so the receiver Date is never changed. eventDuration turns CalendarDay values
 * and seconds-of-day into real Calendar instants, but it handles the plain same-day case with
 * TimeInterval arithmetic alone. Apart from the URL prefix and the set of app languages, the
 * functions share no state.
 */
package app.zentalin.common.extensions

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.graphics.Color
import android.graphics.RectF
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import app.zentalin.common.ui.view.OnSwipeTouchListenerRadioButton
import app.zentalin.common.domain.model.CalendarDay
import app.zentalin.common.utils.Constants
import app.zentalin.common.utils.TimeInterval
import app.zentalin.event.domain.models.EventType

import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.launch

// Date
@Suppress("unused")
fun Date.dateByAddingTimeInterval(amount: TimeInterval): Date {
    val calendar = Calendar.getInstance()
    calendar.time = this
    // Seconds are rounded to the nearest whole second before they are added, so 1.4 adds 1 and 1.6
    // adds 2; Calendar.add carries any overflow into minutes, hours and days.
    calendar.add(Calendar.SECOND, amount.value.roundToInt())
    // calendar.time builds a new Date before clear() resets the fields, so clearing does not touch
    // the returned value.
    return calendar.time.also { calendar.clear() }
}

fun Date.dateByAddingDays(amount: Int): Date {
    // A zero amount returns a copy rather than the receiver, so a caller may change the result
    // without affecting the original.
    if (amount == 0) return Date(this.time)

    val calendar = Calendar.getInstance()
    calendar.time = this
    // DAY_OF_YEAR addition rolls over month and year ends; for example, 31 Dec plus 1 gives 1 Jan
    // of the next year.
    calendar.add(Calendar.DAY_OF_YEAR, amount)
    return calendar.time.also { calendar.clear() }
}

fun Date.dateByAddingMonths(amount: Int): Date {
    if (amount == 0) return Date(this.time)

    val calendar = Calendar.getInstance()
    calendar.time = this
    // Calendar clamps the day to the target month's length, so 31 Jan plus one month gives 28 or
    // 29 Feb.
    calendar.add(Calendar.MONTH, amount)
    return calendar.time.also { calendar.clear() }
}

fun Date.dateByAddingYears(amount: Int): Date {
    if (amount == 0) return Date(this.time)

    val calendar = Calendar.getInstance()
    calendar.time = this
    // A 29 Feb moved to a non-leap year becomes 28 Feb.
    calendar.add(Calendar.YEAR, amount)
    return calendar.time.also { calendar.clear() }
}

@Suppress("unused")
fun Date.dateAtStartOfDay(): Date {
    // LocalTime.MIN is local midnight; where a daylight-saving gap skips midnight, atZone moves
    // the time forward to the first valid instant.
    val localDateTime = this.toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()
        .with(LocalTime.MIN)
        .atZone(ZoneId.systemDefault())
    return Date.from(localDateTime.toInstant())
}

@Suppress("unused")
fun Date.dateAtEndOfMonth(): Date {
    // The result is the start of the month's last day and not its final instant; for example, 15
    // Mar 14:30 gives 31 Mar 00:00.
    return Date.from(
        this.dateAtStartOfDay().toInstant()
            .atZone(ZoneId.systemDefault())
            .toLocalDateTime()
            .with(TemporalAdjusters.lastDayOfMonth())
            .atZone(ZoneId.systemDefault())
            .toInstant()
    )
}

/**
 * The result is signed: from 5 Mar to 3 Mar it is -2, and from 23:59 on one day to 00:01 on the
 * next it is 1.
 */
fun Date.dayDistance(to: Date): Int {
    val startCalendar = Calendar.getInstance().apply { time = this@dayDistance }
    val endCalendar = Calendar.getInstance().apply { time = to }

    // Both ends are truncated to local midnight so that only calendar days are counted, not the
    // hours between the two times.
    startCalendar.set(Calendar.HOUR_OF_DAY, 0)
    startCalendar.set(Calendar.MINUTE, 0)
    startCalendar.set(Calendar.SECOND, 0)
    startCalendar.set(Calendar.MILLISECOND, 0)

    endCalendar.set(Calendar.HOUR_OF_DAY, 0)
    endCalendar.set(Calendar.MINUTE, 0)
    endCalendar.set(Calendar.SECOND, 0)
    endCalendar.set(Calendar.MILLISECOND, 0)

    val diff = endCalendar.timeInMillis - startCalendar.timeInMillis
    // Round so that days shortened by a DST change still count as whole days
    return Math.round(diff / 86_400_000.0).toInt()
}

// Int
@Suppress("unused")
val Int.dp: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()


// View
@Suppress("unused")
fun ViewGroup.inflate(layoutRes: Int, attachToRoot: Boolean): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)

// RadioButton
fun RadioButton.setupSwipe() {
    // The cast requires the button to sit directly inside a RadioGroup; any other parent throws
    // ClassCastException.
    val group = parent as RadioGroup
    // Only RadioButton children are counted, so other views in the group do not shift neighbour
    // indices. The list and index are captured once, so buttons added later are not seen.
    val radios = group.children.filter { it is RadioButton }.toList()
    val index = radios.indexOf(this)

    setOnTouchListener(object : OnSwipeTouchListenerRadioButton() {
        override fun onSwipeLeft(): Boolean {
            // Only the checked button reacts. Swiping left selects the previous button and swiping
            // right the next, and the first and last buttons ignore swipes past the edge.
            if (this@setupSwipe.isChecked && index > 0)
                group.check(radios[index - 1].id)
            return super.onSwipeLeft()
        }

        override fun onSwipeRight(): Boolean {
            if (this@setupSwipe.isChecked && index < radios.size - 1)
                group.check(radios[index + 1].id)
            return super.onSwipeRight()
        }
    })
}

// RectF
fun RectF.rectExpandedBy(value: Float): RectF =
    RectF(left - value, top - value, right + value, bottom + value)

// Context
fun Context.getActivity(): Activity? {
    // Unwraps ContextWrapper layers recursively until an Activity is found; an application context
    // ends at a non-wrapper base and yields null.
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivity()
        else -> null
    }
}

// Context
fun Context.zentalinDeviceName(): String {
    // The brand's first character is upper-cased and joined to the model by a comma with no space;
    // for example, brand "acme" and model "X1" give "Acme,X1".
    val brand = Build.BRAND.replaceFirstChar { it.uppercase() }
    val model = Build.MODEL
    return "${brand},${model}"
}

fun Context.zentalinVersionCode(): String {
    // Returns the full long version code as decimal text, including the major part held in its
    // upper 32 bits.
    return packageManager.getPackageInfo(this.packageName, 0).longVersionCode.toString()
}

// Locale
fun Locale.zentalinLocale(): String {
    // Joins language and country with an underscore, as in "de_AT"; a locale with no country gives
    // a trailing underscore, as in "de_".
    return "${this.language}_${this.country}"
}

/**
 * Prefix that zentalinURLFromUUID puts in front of an event id; eventUUIDFromZentalinURL takes the
 * id back as the text after the last slash.
 */
val ZENTALIN_URL_PREFIX = "https://calendar-app.example/e/"

@Suppress("unused")
fun eventUUIDFromZentalinURL(zentalinURL: String?): String? {
    // Only the part after the last '/' is kept, whatever the prefix. Text without a slash, or
    // ending in one, gives an empty string, and null gives null.
    return zentalinURL?.substringAfterLast('/', "")
}

@Suppress("unused")
fun zentalinURLFromUUID(uuid: String?): String? {
    // The id is appended as given, without encoding; a null id gives null.
    return uuid?.let { ZENTALIN_URL_PREFIX + uuid }
}

/**
 * The JvmName stops this receiver form from clashing on the JVM with the top-level function of the
 * same name and parameter type.
 */
@JvmName("zentalinURLOfUUID")
fun String?.zentalinURLFromUUID(): String? = zentalinURLFromUUID(this)

/**
 * Mixes 40% of textColor into this color: 0.4 * 255 truncates to 102, and overlayWith divides that
 * back by 255 to give a weight of 0.4.
 */
fun Int.overlayTextWithColor(textColor: Int): Int =
    this.overlayWith(textColor, (0.4 * 255).toInt())

fun Int.overlayWith(overlayColor: Int, alpha: Int): Int {
    val r1 = alpha / 255f

    val colorR1 = Color.red(this) / 255f
    val colorG1 = Color.green(this) / 255f
    val colorB1 = Color.blue(this) / 255f
    val colorA1 = Color.alpha(this) / 255f

    val colorR2 = Color.red(overlayColor) / 255f
    val colorG2 = Color.green(overlayColor) / 255f
    val colorB2 = Color.blue(overlayColor) / 255f
    val colorA2 = Color.alpha(overlayColor) / 255f

    val invR1 = 1 - r1

    // Each channel is a linear mix weighted by alpha / 255. For example, white (255) overlaid with
    // black at alpha 102 gives 255 * 0.6 = 153.
    val finalR = ((colorR1 * invR1) + (colorR2 * r1)) * 255f
    val finalG = ((colorG1 * invR1) + (colorG2 * r1)) * 255f
    val finalB = ((colorB1 * invR1) + (colorB2 * r1)) * 255f

    // The result is always fully opaque, whatever the alpha of either input color.
    return Color.argb(
        255,
        finalR.roundToInt(),
        finalG.roundToInt(),
        finalB.roundToInt()
    )
}

fun String.toColorIntAddingHash(): Int {
    var colorStr = this
    // A missing '#' is added, so "ff0000" parses as red. parseColor throws
    // IllegalArgumentException on text it cannot read, so a name like "red" becomes "#red" and
    // fails.
    if (!colorStr.startsWith("#")) {
        colorStr = "#$colorStr"
    }
    return Color.parseColor(colorStr)
}

@get:SuppressLint("MissingPermission") // we try catch this
@Suppress("unused")
val Context.deviceDisplayName: String
    get() {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        var deviceName = "$manufacturer $model"
        try {
            // If the device-name setting is empty, or reading it throws for any reason (a null
            // value included), the manufacturer-and-model fallback is kept.
            val name =
                Settings.Global.getString(contentResolver, Settings.Global.DEVICE_NAME)
            if (name.isNotEmpty()) {
                deviceName = name
            }
        } catch (_: Exception) {
        }
        return deviceName
    }

fun Context.isNetworkReachable(): Boolean {
    val connectivityManager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // With no active network, or no capabilities reported for it, the device counts as offline.
    val activeNetwork = connectivityManager.activeNetwork ?: return false
    val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork) ?: return false
    // Both flags are required, so a connected network that has not passed the system's validation,
    // such as one behind a captive portal, counts as unreachable.
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}


// Boolean

fun Boolean.asInt(): Int {
    return if (this) 1 else 0
}

/**
 * What eventDuration needs to know of an event: its start and end day, its times of day in seconds,
 * whether it lasts all day and its type.
 */
interface HasEventDuration {
    val startTime: Double
    val endTime: Double
    val startDay: CalendarDay
    val endDay: CalendarDay
    val allDay: Boolean
    val eventType: EventType
}

/**
 * The length of an event. Multi-day events and events of type Event are measured between their
 * real start and end dates in the default time zone, so a daylight-saving change inside the span
 * shows up in the result; all-day events count midnight to midnight plus 24 hours. Same-day
 * shifts wrap around midnight: 22:00 to 06:00 gives 8 hours, equal times give 24 hours.
 */
fun HasEventDuration.eventDuration(): TimeInterval {
    // Real dates are used when the event spans days or is of type Event; any other same-day event
    // takes the wrap-around branch below.
    if (endDay.toDateInt() != startDay.toDateInt() || eventType == EventType.Event) {
        var startTime = startTime
        var endTime = endTime
        var offset = 0
        // An all-day event measures midnight to midnight and then adds 24 hours, so a one-day
        // all-day Event gives 24 hours and Monday to Wednesday gives 72.
        if (allDay) {
            startTime = 0.0
            endTime = 0.0
            offset = 24
        }
        val startTimeInterval = TimeInterval(startTime)
        val startDate = Calendar.getInstance()
        startDate.set(Calendar.MILLISECOND, 0)
        // The indexed assignment calls Calendar.set(year, month, day, hour, minute, second) with
        // second 0, which drops any seconds in startTime. Calendar months are 0-based, hence month
        // - 1.
        startDate[startDay.year, startDay.month - 1, startDay.number,
                startTimeInterval.hourComponent, startTimeInterval.minuteComponent] = 0
        // When the value's total hours exceed its hour component, the difference is added
        // afterwards so Calendar rolls it into the following days.
        if (startTimeInterval.hours - startTimeInterval.hourComponent > 0) {
            // add the shifted hours
            startDate.add(Calendar.HOUR, startTimeInterval.hours - startTimeInterval.hourComponent)
        }

        val endTimeInterval = TimeInterval(endTime)
        val endDate = Calendar.getInstance()
        endDate.set(Calendar.MILLISECOND, 0)
        endDate[endDay.year, endDay.month - 1, endDay.number,
                endTimeInterval.hourComponent, endTimeInterval.minuteComponent] = 0
        if (endTimeInterval.hours - endTimeInterval.hourComponent > 0) {
            // add the shifted hours
            endDate.add(Calendar.HOUR, endTimeInterval.hours - endTimeInterval.hourComponent)
        }

        // The instants are subtracted in milliseconds and converted to seconds. For example, 1 Mar
        // 22:00 to 2 Mar 06:00 gives 28800 seconds, or 8 hours, plus any all-day offset.
        return TimeInterval((endDate.timeInMillis - startDate.timeInMillis) / 1000.0).addHours(offset)
    } else {
        // Only the two times matter here; allDay is not consulted, so a same-day all-day entry of
        // another type with equal times gives 24 hours.
        val startIntervall = TimeInterval(startTime)
        val endIntervall = TimeInterval(endTime)
        return if (startIntervall == endIntervall) {
            TimeInterval(Constants.HOURS_24_TIME_INTERVALL)
        } else if (endIntervall < startIntervall) {
            TimeInterval(Constants.HOURS_24_TIME_INTERVALL).plus(endIntervall).minus(startIntervall)
        } else {
            TimeInterval(endIntervall.value - startIntervall.value)
        }
    }
}

/**
 * Drops every value emitted while predicate() is true; unlike dropWhile it keeps checking after
 * the first value passed.
 */
fun <T> Flow<T>.dropAllWhile(predicate: () -> Boolean): Flow<T> = filter { !predicate() }

/**
 * Runs block whenever the fragment's view is at least in minActiveState, cancelling it when the
 * view drops below. The returned job stops the collection.
 */
fun Fragment.launchLifecycleAwareJob(
    minActiveState: Lifecycle.State = Lifecycle.State.STARTED,
    block: suspend CoroutineScope.() -> Unit,
): Job = viewLifecycleOwner.lifecycleScope.launch {
    // repeatOnLifecycle suspends until the view lifecycle is destroyed and restarts block each
    // time the state is reached again. viewLifecycleOwner throws when the fragment has no view, so
    // call this only between onCreateView and onDestroyView.
    viewLifecycleOwner.repeatOnLifecycle(minActiveState, block)
}

/**
 * Lookup set for zentalinLanguage. Only the language is compared, so "zh" covers every Chinese
 * region, and a device language outside the set, such as "sv", falls back to "en".
 */
private val ZentalinLanguages = setOf("de", "en", "es", "fr", "it", "ja", "ko", "nl", "pt", "ru", "tr", "zh")

/**
 * The language of the app's own texts: the device language where the app has texts in it, else
 * "en".
 */
val zentalinLanguage: String
    get() = Locale.getDefault().language.takeIf { it in ZentalinLanguages } ?: "en"
