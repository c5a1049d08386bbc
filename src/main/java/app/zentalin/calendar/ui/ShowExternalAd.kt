/*
 * Shorthand on the fragment that returns whatever shouldShowExternalAd reports.
 */
package app.zentalin.calendar.ui

private fun DaySelectionFragment.showExternalAd() = shouldShowExternalAd()
