/*
 * Gives default bodies for five MaxAdViewAdListener callbacks that only log the callback name, so
 * implementers override just the callbacks they need.
 */
package app.zentalin.common.ads

import app.zentalin.common.utils.Log

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError

interface MaxAdViewListenerWrapper : MaxAdViewAdListener {

    override fun onAdClicked(ad: MaxAd) {
        Log.d("onAdClicked")
    }

    /**
     * Only the callback name is logged; the ad unit id and the error details are dropped.
     */
    override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
        Log.d("onAdLoadFailed")
    }

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        Log.d("onAdDisplayFailed")
    }

    override fun onAdExpanded(ad: MaxAd) {
        Log.d("onAdExpanded")
    }

    override fun onAdCollapsed(ad: MaxAd) {
        Log.d("onAdCollapsed")
    }
}
