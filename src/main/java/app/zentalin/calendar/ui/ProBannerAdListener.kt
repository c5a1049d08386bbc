/*
 * Swaps between a banner ad view and a Compose promotional banner depending on whether the ad
 * loaded; each load result leaves exactly one of the two visible, and every other ad event changes
 * nothing.
 */
package app.zentalin.calendar.ui

import android.view.View
import androidx.compose.ui.platform.ComposeView
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView

class ProBannerAdListener(
    private val adView: MaxAdView,
    private val proBanner: ComposeView
) : MaxAdViewAdListener {
    override fun onAdLoaded(p0: MaxAd) {
        adView.visibility = View.VISIBLE
        proBanner.visibility = View.GONE
    }

    /**
     * A failed load lets the Compose banner fill the slot; a later successful load hides it again.
     */
    override fun onAdLoadFailed(p0: String, p1: MaxError) {
        adView.visibility = View.GONE
        proBanner.visibility = View.VISIBLE
    }

    /**
     * The remaining callbacks are empty, so click, display, hide, expand and collapse events leave
     * visibility as it is.
     */
    override fun onAdClicked(p0: MaxAd) {
    }

    override fun onAdDisplayed(p0: MaxAd) {
    }

    override fun onAdHidden(p0: MaxAd) {
    }

    override fun onAdExpanded(p0: MaxAd) {
    }

    override fun onAdCollapsed(p0: MaxAd) {
    }

    override fun onAdDisplayFailed(p0: MaxAd, p1: MaxError) {
    }

}
