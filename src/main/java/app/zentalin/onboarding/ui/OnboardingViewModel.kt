package app.zentalin.onboarding.ui

/**
 * Defaults are 40 hours per week and hourly earnings, with no amount entered.
 */
private val DefaultHoursPerWeek = 40f
private val DefaultEarningsInterval = OnboardingEarningsInterval.Hourly
private val DefaultEarnings = null as String?
