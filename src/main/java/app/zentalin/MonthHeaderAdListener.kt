/*
 * Switches a month header between a pro banner and an ad view as the ad SDK reports events. A
 * loaded ad shows the ad view, and a failed or hidden ad brings the banner back. INVISIBLE rather
 * than GONE keeps each view's space in the layout, so the header keeps its size when the two swap.
 */
package app.zentalin

import android.view.View
import androidx.compose.ui.platform.ComposeView
import app.zentalin.ads.MaxAdViewListenerWrapper
import app.zentalin.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class MonthHeaderAdListener(
    private val monthFragment: MonthFragment,
    private val headerView: View,
    private val proBanner: ComposeView,
    private val maxAdView: MaxAdView
) : MaxAdViewListenerWrapper {

    override fun onAdLoaded(ad: MaxAd) {
        val calendarMonths = monthFragment.calendarMonths
        val listView = monthFragment.list
        // Falls back to month 0 when the list or the header's holder is missing, as the other
        // callbacks do.
        val position = listView?.getChildViewHolder(headerView)?.layoutPosition ?: 0
        // Dividing the header's layout position by numberOfItemsPerPage picks the month that is
        // logged.
        Log.d("onAdLoaded ${calendarMonths[position / monthFragment.numberOfItemsPerPage]}")
        proBanner.visibility = View.INVISIBLE
        maxAdView.visibility = View.VISIBLE
    }

    override fun onAdLoadFailed(ad: String, error: MaxError) {
        // Runs the wrapper's default handling first, then shows the banner in place of the ad.
        super.onAdLoadFailed(ad, error)
        proBanner.visibility = View.VISIBLE
        maxAdView.visibility = View.INVISIBLE
    }

    override fun onAdHidden(ad: MaxAd) {
        // Same month lookup as in onAdLoaded, written inline.
        Log.d("onAdHidden ${monthFragment.calendarMonths[monthFragment.list?.getChildViewHolder(headerView)?.layoutPosition?.div(monthFragment.numberOfItemsPerPage) ?: 0]}")
        proBanner.visibility = View.VISIBLE
        maxAdView.visibility = View.INVISIBLE
    }

    override fun onAdDisplayed(ad: MaxAd) {
        // Only logs; visibility stays as onAdLoaded set it.
        Log.d("onAdDisplayed ${monthFragment.calendarMonths[monthFragment.list?.getChildViewHolder(headerView)?.layoutPosition?.div(monthFragment.numberOfItemsPerPage) ?: 0]}")
    }
}
