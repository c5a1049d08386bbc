/*
 * Starts the AppLovin and Google Mobile Ads SDKs for the given context in one call. AppLovin is
 * configured with an SDK key and the "max" mediation provider. MobileAds.initialize is called
 * right after AppLovin starts, without waiting for AppLovin's completion callback.
 */
package app.zentalin.ads

import android.content.Context
import app.zentalin.util.Log
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.MobileAds

class AdsInitializer(private val context: Context) {
    fun initializeAdsSdk() {

        // Initialize AppLovin SDK
        val appLovinInitializationConfiguration: AppLovinSdkInitializationConfiguration
        appLovinInitializationConfiguration = AppLovinSdkInitializationConfiguration
            .builder(
                "YOUR_APPLOVIN_SDK_KEY",
                context
            )
            .setMediationProvider("max")
            .build()

        AppLovinSdk.getInstance(context)
            .initialize(appLovinInitializationConfiguration) { sdkConfiguration: AppLovinSdkConfiguration? ->
                Log.d("AppLovin: Initialized: $sdkConfiguration")
                // Runs only in the completion callback, after AppLovin reports that initialization
                // finished and the configuration has been logged.
                AppLovinPrivacySettings.setDoNotSell(true, context);
            }

        // AdMob SDK
        MobileAds.initialize(context)
    }
}
