/*
 * Turns ISO-8601 period strings such as P1M, P3D or P2W into localized duration text taken from
 * string resources. Both public methods first test for a week period, then parse the rest with
 * java.time.Period and join the non-zero year, month and day parts with commas. They differ only
 * in the resource used when a part equals 1. Input that cannot be parsed yields an empty string.
 */
package app.zentalin.purchases.paywall.data

import android.content.Context
import app.zentalin.R
import app.zentalin.util.Log
import java.time.Period
import java.time.format.DateTimeParseException
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * Build the amount strings like "30 days, 10 days" for prices.
 */
class PaywallPriceFormatter(
    private val context: Context,
) {

    /**
     * For example, P1Y2M parses to 1 year and 2 months, giving the paywall_year1 text followed by
     * paywall_months formatted with 2.
     */
    fun formatIncludeNumbers(pricePeriod: String): String {
        // Weeks
        val weekPattern = Pattern.compile("P(\\d+)W")
        val weekMatcher = weekPattern.matcher(pricePeriod)

        if (weekMatcher.find()) {
            return formatWeek(weekMatcher)
        }

        // Days, Months, Years
        try {
            val duration = Period.parse(pricePeriod)

            val components = mutableListOf<String>()

            if (duration.years != 0) {
                val text = if (duration.years == 1) {
                    context.getString(R.string.paywall_year1)
                } else {
                    context.getString(R.string.paywall_years, duration.years)
                }

                components.add(text)
            }
            if (duration.months != 0) {
                val text = if (duration.months == 1) {
                    context.getString(R.string.paywall_month1)
                } else {
                    context.getString(R.string.paywall_months, duration.months)
                }
                components.add(text)
            }
            if (duration.days != 0) {
                val text = if (duration.days == 1) {
                    context.getString(R.string.paywall_day1)
                } else {
                    context.getString(R.string.paywall_days, duration.days)
                }
                components.add(text)
            }

            // A zero period such as P0D has no components and is shown as paywall_days with 0
            // instead of as an empty string.
            return if (components.isEmpty()) {
                context.getString(R.string.paywall_days, 0)
            } else {
                components.joinToString(", ")
            }
        } catch (e: DateTimeParseException) {
            // Log the parse error and fall back to an empty string
            e.message?.let { Log.d(it) }
            return ""
        }
    }

    /**
     * Follows the same steps as formatIncludeNumbers, but a single year, month or day uses
     * paywall_year, paywall_month or paywall_day instead of the variants ending in 1.
     */
    fun formatExcludeNumbers(pricePeriod: String): String {
        // Weeks
        val weekPattern = Pattern.compile("P(\\d+)W")
        val weekMatcher = weekPattern.matcher(pricePeriod)

        if (weekMatcher.find()) {
            return formatWeek(weekMatcher)
        }

        // Days, Months, Years
        try {
            val duration = Period.parse(pricePeriod)

            val components = mutableListOf<String>()

            if (duration.years != 0) {
                val text = if (duration.years == 1) {
                    context.getString(R.string.paywall_year)
                } else {
                    context.getString(R.string.paywall_years, duration.years)
                }

                components.add(text)
            }
            if (duration.months != 0) {
                val text = if (duration.months == 1) {
                    context.getString(R.string.paywall_month)
                } else {
                    context.getString(R.string.paywall_months, duration.months)
                }
                components.add(text)
            }
            if (duration.days != 0) {
                val text = if (duration.days == 1) {
                    context.getString(R.string.paywall_day)
                } else {
                    context.getString(R.string.paywall_days, duration.days)
                }
                components.add(text)
            }

            return if (components.isEmpty()) {
                context.getString(R.string.paywall_days, 0)
            } else {
                components.joinToString(", ")
            }
        } catch (e: DateTimeParseException) {
            // Log the parse error and fall back to an empty string
            e.message?.let { Log.d(it) }
            return ""
        }
    }

    private fun formatWeek(weekMatcher: Matcher): String {
        // group(1) is always present after a successful find, because the pattern requires the
        // digits group.
        val weeks = Integer.parseInt(weekMatcher.group(1)!!)
        // One week is phrased as seven days through the days resource, and larger counts use the
        // weeks resource.
        return if (weeks == 1) {
            context.getString(R.string.paywall_days, 7)
        } else {
            context.getString(R.string.paywall_weeks, weeks)
        }
    }
}
