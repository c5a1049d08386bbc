package app.zentalin.event.ui

/**
 * Stores whether ads are shown and redraws the list.
 *
 * @param show whether to show ads.
 */
suspend fun MonthFragment.updateShowAd(show: Boolean) {
    this.showAd = show
    // Rebinds every item so all pages pick up the flag. With no adapter, only the flag is stored.
    viewAdapter?.notifyDataSetChanged()
}
