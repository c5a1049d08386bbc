/*
 * Provides small helpers exposed to Java as ExtensionsKt. The date helpers shift or round Date
 * values through Calendar or java.time in the system default zone. The view helpers convert dp to
 * pixels, inflate layouts, add swipe navigation to radio buttons and grow rectangles. The context
 * helpers build device, version and locale strings. The helpers share no state and can be called
 * in any order.
 */
@file:JvmName("ExtensionsKt")

package app.zentalin

import android.content.Context
import android.content.pm.PackageInfo
import android.content.res.Resources
import android.graphics.RectF
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.children
import app.zentalin.util.TimeInterval
import app.zentalin.view.OnSwipeTouchListenerRadioButton
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/*
    Extensions
*/

fun Date.dateByAddingTimeInterval(amount: TimeInterval): Date {
    val cal = Calendar.getInstance()
    cal.time = this
    // Adds amount.value as seconds, rounded to the nearest whole second; for example, 90.6 becomes
    // 91.
    cal.add(Calendar.SECOND, amount.value.roundToInt())
    val date = cal.time
    cal.clear()
    return date
}

fun Date.dateByAddingDays(days: Int): Date {
    if (days == 0)
        // Returns a new Date even for zero, so the caller never shares the receiver instance.
        return Date(time)

    val cal = Calendar.getInstance()
    cal.time = this
    cal.add(Calendar.DAY_OF_YEAR, days)
    val date = cal.time
    cal.clear()
    return date
}

fun Date.dateByAddingMonths(months: Int): Date {
    if (months == 0)
        return Date(time)

    val cal = Calendar.getInstance()
    cal.time = this
    // Calendar clamps to the month's length, so Jan 31 plus one month gives the last day of
    // February.
    cal.add(Calendar.MONTH, months)
    val date = cal.time
    cal.clear()
    return date
}


fun Date.dateByAddingYears(years: Int): Date {
    if (years == 0)
        return Date(time)

    val cal = Calendar.getInstance()
    cal.time = this
    // Feb 29 plus one year becomes Feb 28.
    cal.add(Calendar.YEAR, years)
    val date = cal.time
    cal.clear()
    return date
}

fun Date.dateAtStartOfDay(): Date {
    // Gives local midnight of the same day; for example, 14:30 on the 5th becomes 00:00 on the
    // 5th.
    val localDateTime = LocalDateTime.ofInstant(this.toInstant(), ZoneId.systemDefault())
    val startOfDay = localDateTime.with(LocalTime.MIN)
    return Date.from(startOfDay.atZone(ZoneId.systemDefault()).toInstant())
}

fun Date.dateAtEndOfMonth(): Date {
    val localDateTime = LocalDateTime.ofInstant(
        dateAtStartOfDay().toInstant(),
        ZoneId.systemDefault())
    // Gives midnight at the start of the month's last day, not its end; for example, March 10 at
    // 15:00 becomes March 31 at 00:00.
    return Date.from(
        localDateTime.with(TemporalAdjusters.lastDayOfMonth())
            .atZone(ZoneId.systemDefault()).toInstant()
    )

}

fun getDp(dp: Int): Int {
    val r = Resources.getSystem()
    // Uses the system display density and truncates; for example, 10 dp at density 2.75 gives
    // 27.5, which becomes 27.
    val px = dp * r.displayMetrics.density
    return px.toInt()
}

fun ViewGroup.inflate(layoutId: Int, attachToRoot: Boolean): View {
    return LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)
}

fun RadioButton.setupSwipe() {
    val radioButton = this
    // The parent must be a RadioGroup, or the cast throws. The index is captured once, when this
    // method is called.
    val radioGroup = parent as RadioGroup
    val radioButtons = radioGroup.children.filterIsInstance<RadioButton>().toList()
    val index = radioButtons.indexOf(radioButton)

    val newOnTouchListener = object : OnSwipeTouchListenerRadioButton() {
        // Moves the checked state only when this button is checked, and the result of super is
        // still returned.
        override fun onSwipeLeft(): Boolean {
            if (radioButton.isChecked) {
                if (index > 0) {
                    // check the next radio button to the left
                    radioGroup.check(radioButtons[index - 1].id)
                }
            }
            return super.onSwipeLeft()
        }

        override fun onSwipeRight(): Boolean {
            // Moves to the next button, but not beyond the last one.
            if (radioButton.isChecked && index < radioButtons.size - 1) {
                radioGroup.check(radioButtons[index + 1].id)
            }
            return super.onSwipeRight()
        }
    }
    setOnTouchListener(newOnTouchListener)
}

fun RectF.rectExpandedBy(expansion: Float): RectF {
    // Each side moves out by expansion, so the width grows by twice that amount; a negative value
    // shrinks the rectangle.
    return RectF(this.left - expansion, this.top - expansion, this.right + expansion, this.bottom + expansion)
}

fun Context.zentalinDeviceName(): String {
    var manufacturer = Build.BRAND
    // Only the first letter is uppercased; an empty brand is left as it is.
    if (manufacturer.isNotEmpty()) {
        manufacturer = manufacturer.substring(0, 1).uppercase() + manufacturer.substring(1)
    }
    val model = Build.MODEL
    return "$manufacturer,$model"
}
    // "Vivo,Y30"

fun Context.zentalinVersionCode(): String {
    val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
    val versionCode = pInfo.longVersionCode
    return versionCode.toString()
}
    // "1000384"

fun Locale.zentalinLocale(): String {
    // An empty country gives a trailing underscore, such as "en_".
    return "${this.language}_${this.country}"
}
    // "en_US"
