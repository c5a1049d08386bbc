/*
 * Starts observing the fragment's day once opening finishes, but only while it is visible and not
 * closing.
 */
package app.zentalin.calendar.ui

class DaySelectionOpenedCallback(private val fragment: DaySelectionFragment) : FinishedOpeningCallback {

    override fun onFinishedOpening() {
        if (fragment.isVisible && !fragment.closeInPrograss) {
            fragment.observeDay()
        }
    }
}
