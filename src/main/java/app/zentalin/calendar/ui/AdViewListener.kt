/*
 * Keeps one header's ad slot and its pro banner showing one at a time by reacting to the ad view's
 * callbacks. A loaded ad hides the banner and shows the ad view. A failed load or a hidden ad
 * turns the banner back on and hides the ad view. INVISIBLE keeps the hidden view's layout space,
 * so switching does not resize the header. Load, display and hide also log the calendar month the
 * header belongs to.
 */
package app.zentalin.calendar.ui

import android.view.View
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import app.zentalin.common.ads.MaxAdViewListenerWrapper
import app.zentalin.common.utils.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class AdViewListener(
    private val fragment: MonthFragment,
    private val headerView: View,
    private val proBanner: ComposeView,
    private val maxAdView: MaxAdView,
) : MaxAdViewListenerWrapper {
    override fun onAdLoaded(ad: MaxAd) {
        // The month is only logged. Like the other callbacks, position 0 is used if the
        // list or view holder is null.
        val month = fragment.calendarMonths[(fragment.list?.getChildViewHolder(headerView)?.layoutPosition ?: 0) / fragment.numberOfItemsPerPage]
        Log.d("onAdLoaded $month")
        proBanner.visibility = View.INVISIBLE
        maxAdView.visibility = View.VISIBLE
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // The month index is the header's layout position divided by items per page, so position
        // 18 with 9 items per page logs month 2.
        val month = fragment.calendarMonths[(fragment.list?.getChildViewHolder(headerView)?.layoutPosition ?: 0) / fragment.numberOfItemsPerPage]
        Log.d("onAdDisplayed $month")
    }

    override fun onAdLoadFailed(ad: String, error: MaxError) {
        // The wrapper's default failure handling runs before the banner swap.
        super.onAdLoadFailed(ad, error)

        proBanner.visibility = View.VISIBLE
        maxAdView.visibility = View.INVISIBLE
    }

    override fun onAdHidden(ad: MaxAd) {
        val month = fragment.calendarMonths[(fragment.list?.getChildViewHolder(headerView)?.layoutPosition ?: 0) / fragment.numberOfItemsPerPage]
        Log.d("onAdHidden $month")

        proBanner.visibility = View.VISIBLE
        maxAdView.visibility = View.INVISIBLE
    }
}
