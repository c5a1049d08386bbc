package app.zentalin.calendar.ui

/**
 * Updates the showAd state of the fragment and refreshes its adapter
 */
internal class ShowAdUpdate(val fragment: MonthFragment) : suspend (Boolean) -> Unit {
  override suspend fun invoke(newValue: Boolean) {
    fragment.showAd = newValue
    // With no adapter the refresh is skipped, but the flag is still stored.
    fragment.viewAdapter?.notifyDataSetChanged()
  }
}
