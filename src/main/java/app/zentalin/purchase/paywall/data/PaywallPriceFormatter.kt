/*
 * Turns ISO-8601 period strings into localized text built from string resources. Both public
 * methods follow the same path. A leading whole-week pattern goes to formatWeek. Anything else is
 * parsed with Period.parse, and its nonzero year, month and day fields become parts joined by ",
 * ". The two methods differ only in which resource they use when a field equals one. Unparseable
 * input is logged and yields an empty string.
 */
package app.zentalin.purchase.paywall.data

import android.content.Context
import app.zentalin.R
import app.zentalin.common.utils.Log
import java.time.Period
import java.time.format.DateTimeParseException
import java.util.regex.Matcher
import java.util.regex.Pattern

class PaywallPriceFormatter(private val context: Context) {

    fun formatIncludeNumbers(pricePeriod: String): String {
        // find() matches the pattern anywhere in the string, so "P2W" takes the week branch, while
        // "P1Y2W" does not match because Y follows the digits.
        val matcher = Pattern.compile("P(\\d+)W").matcher(pricePeriod)
        if (matcher.find()) {
            return formatWeek(matcher)
        }
        return try {
            // Period.parse folds weeks into days, so "P1Y2W" becomes one year and 14 days here.
            // Malformed text throws DateTimeParseException, which is caught below.
            val period = Period.parse(pricePeriod)
            val parts: MutableList<String> = ArrayList()

            // Parts are added in year, month, day order. For example, "P1Y6M" yields the
            // paywall_year1 text, then paywall_months with 6.
            if (period.years != 0) {
                parts.add(
                    if (period.years == 1) {
                        context.getString(R.string.paywall_year1)
                    } else {
                        context.getString(R.string.paywall_years, period.years)
                    }
                )
            }

            if (period.months != 0) {
                parts.add(
                    if (period.months == 1) {
                        context.getString(R.string.paywall_month1)
                    } else {
                        context.getString(R.string.paywall_months, period.months)
                    }
                )
            }

            if (period.days != 0) {
                parts.add(
                    if (period.days == 1) {
                        context.getString(R.string.paywall_day1)
                    } else {
                        context.getString(R.string.paywall_days, period.days)
                    }
                )
            }

            // An all-zero period such as "P0D" leaves no parts, so the zero-days text is returned
            // instead of an empty join.
            if (parts.isEmpty()) {
                return context.getString(R.string.paywall_days, 0)
            }

            parts.joinToString(", ")
        } catch (e: DateTimeParseException) {
            // The caller receives an empty string rather than an exception for malformed input.
            e.message?.let { Log.d(it) }
            ""
        }
    }

    /**
     * Uses the same flow as formatIncludeNumbers, but a count of one uses paywall_year,
     * paywall_month and paywall_day instead of the "1" variants.
     */
    fun formatExcludeNumbers(pricePeriod: String): String {
        val matcher = Pattern.compile("P(\\d+)W").matcher(pricePeriod)
        if (matcher.find()) {
            return formatWeek(matcher)
        }
        return try {
            val period = Period.parse(pricePeriod)
            val parts: MutableList<String> = ArrayList()

            if (period.years != 0) {
                parts.add(
                    if (period.years == 1) {
                        context.getString(R.string.paywall_year)
                    } else {
                        context.getString(R.string.paywall_years, period.years)
                    }
                )
            }

            if (period.months != 0) {
                parts.add(
                    if (period.months == 1) {
                        context.getString(R.string.paywall_month)
                    } else {
                        context.getString(R.string.paywall_months, period.months)
                    }
                )
            }

            if (period.days != 0) {
                parts.add(
                    if (period.days == 1) {
                        context.getString(R.string.paywall_day)
                    } else {
                        context.getString(R.string.paywall_days, period.days)
                    }
                )
            }

            if (parts.isEmpty()) {
                return context.getString(R.string.paywall_days, 0)
            }

            parts.joinToString(", ")
        } catch (e: DateTimeParseException) {
            e.message?.let { Log.d(it) }
            ""
        }
    }

    private fun formatWeek(matcher: Matcher): String {
        // Group 1 holds only the digits between P and W, for example "3" in "P3W".
        val weeks = matcher.group(1).toInt()
        if (weeks == 1) {
            // A single week is shown as seven days; other counts use the weeks resource, so "P3W"
            // formats paywall_weeks with 3.
            return context.getString(R.string.paywall_days, 7)
        }
        return context.getString(R.string.paywall_weeks, weeks)
    }

}
