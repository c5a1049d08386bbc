/*
 * Enum of earnings intervals, each holding the string resource id for its label.
 */
package app.zentalin.onboarding.ui

import app.zentalin.R

enum class OnboardingEarningsInterval(val label: Int) {
    Hourly(R.string.onboarding_per_hour),
    Monthly(R.string.onboarding_per_month),
}
