/*
 * Keeps exactly one of the ad view and the pro banner visible after each ad load attempt, so the
 * banner fills the slot whenever no ad loaded. All other ad callbacks are empty and change
 * nothing.
 */
package app.zentalin.event.ui

import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

/**
 * On ad view load, displays the ad and hides the pro banner.
 */
class DaySelectionAdListener(
    private val adView: MaxAdView,
    private val proBanner: ComposeView
) : MaxAdViewAdListener {
    override fun onAdLoaded(ad: MaxAd) {
        adView.visibility = View.VISIBLE
        proBanner.visibility = View.GONE
    }

    /**
     * A failed load brings the banner back even if an earlier ad had loaded.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        adView.visibility = View.GONE
        proBanner.visibility = View.VISIBLE
    }

    override fun onAdDisplayed(ad: MaxAd) {}
    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
    override fun onAdHidden(ad: MaxAd) {}
    override fun onAdClicked(ad: MaxAd) {}
    override fun onAdExpanded(ad: MaxAd) {}
    override fun onAdCollapsed(ad: MaxAd) {}
}
