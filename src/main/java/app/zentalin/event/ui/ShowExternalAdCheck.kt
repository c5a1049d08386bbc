/*
 * Returns the fragment's shouldShowExternalAd result unchanged.
 */
package app.zentalin.event.ui

class ShowExternalAdCheck (private val fragment: DaySelectionFragment) {
    suspend operator fun invoke(): Boolean {
        return fragment.shouldShowExternalAd.invoke()
    }
}
