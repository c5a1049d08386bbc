package app.zentalin

/**
 * Sets showAd, then rebinds every row so each one reads the new flag.
 */
internal fun MonthFragment.applyShowAd(value: Boolean) {
    showAd = value
    viewAdapter?.notifyDataSetChanged()
}
