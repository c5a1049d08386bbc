/*
 * Gives default bodies to five MaxAdViewAdListener callbacks, each of which only logs its event
 * name. Implementers then need to override only the remaining callbacks, plus any default they
 * want to change.
 */
package app.zentalin.ads

import app.zentalin.util.Log
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError

interface MaxAdViewListenerWrapper : MaxAdViewAdListener {
    override fun onAdClicked(ad: MaxAd) {
        Log.d("onAdClicked")
    }

    override fun onAdLoadFailed(ad: String, error: MaxError) {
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
