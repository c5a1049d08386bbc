/*
 * Replaces a month page's ad with the fallback pro banner composable when the ad is hidden or
 * fails to load. The display and hide callbacks find the page's month by dividing itemView's
 * layout position by numberOfItemsPerPage, only for logging. Loading does nothing, while hiding
 * and failure both show proBanner and make the MaxAdView invisible, so it keeps its layout space.
 */
package app.zentalin.event.ui

import android.view.View

import androidx.compose.ui.platform.ComposeView

import app.zentalin.common.ads.MaxAdViewListenerWrapper
import app.zentalin.common.domain.model.CalendarMonth
import app.zentalin.common.utils.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class ProBannerAdListener(
    private var fragment: MonthFragment,
    private var itemView: View,
    private var proBanner: ComposeView,
    private var maxAdView: MaxAdView,
) : MaxAdViewListenerWrapper {
    override fun onAdLoaded(ad: MaxAd) {}

    override fun onAdDisplayed(ad: MaxAd) {
        val months: List<CalendarMonth> = fragment.calendarMonths
        // If the list is null or the view is not its child, the position falls back to 0, which is
        // the first month.
        val layoutPos: Int = fragment.list?.getChildViewHolder(itemView)?.getLayoutPosition() ?: 0
        Log.d(
            "onAdDisplayed " +
                    months[layoutPos / fragment.numberOfItemsPerPage]
        )
    }

    override fun onAdHidden(ad: MaxAd) {
        val months: List<CalendarMonth> = fragment.calendarMonths
        val layoutPos: Int = fragment.list?.getChildViewHolder(itemView)?.getLayoutPosition() ?: 0
        Log.d(
            "onAdHidden " +
                    months[layoutPos / fragment.numberOfItemsPerPage]
        )
        proBanner.setVisibility(View.VISIBLE)
        maxAdView.setVisibility(View.INVISIBLE)
    }

    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        // The wrapper's default failure handling runs before the banners are swapped.
        super<MaxAdViewListenerWrapper>.onAdLoadFailed(adUnitId, error)
        proBanner.setVisibility(View.VISIBLE)
        maxAdView.setVisibility(View.INVISIBLE)
    }
}
