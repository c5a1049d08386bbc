/*
 * Starts the AppLovin MAX and Google Mobile Ads SDKs, and when developer settings are enabled and
 * the stored preference does not ask for real ads, registers test devices with both. That decision
 * is made once at construction and reused for both SDKs.
 */
package app.zentalin.common.ads.data

import android.content.Context

import app.zentalin.common.ads.domain.AdsInitializer
import app.zentalin.common.utils.Log
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.developerSettingsEnabled

import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdsInitializerImpl(
    private val context: Context,
    private val devSettingsPreferences: DevSettingsPreferences
) : AdsInitializer {

    /**
     * Evaluated once when the object is built, so later changes to the preference don't affect
     * this instance.
     */
    private var setAsTestDevice = shouldSetAsTestDevice()

    private fun shouldSetAsTestDevice(): Boolean {
        if (!developerSettingsEnabled()) {
            return false
        }

        val showRealAds = devSettingsPreferences.showRealExternalAds

        return !showRealAds
    }


    /**
     * Any exception from the lookup is logged and turned into null, so initialization carries on
     * without this device's ID.
     */
    private fun tryGetAdId(): String? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id
        } catch (e: Exception) {
            Log.d("Cannot get Advertising Id: ${e.message}")

            null
        }
    }

    override fun initializeAdsSdk() {
        val initConfigBuilder =
            AppLovinSdkInitializationConfiguration.builder(
                "YOUR_APPLOVIN_SDK_KEY",
                context
            ).setMediationProvider(
                AppLovinMediationProvider.MAX
            )

        if (setAsTestDevice) {
            Log.d("AppLovin: Setting this device as test device")

            // Set as test device for AppLovin

            val deviceList = mutableListOf<String>()

            // With no ID available the list stays empty, and AppLovin is still given that empty
            // list.
            tryGetAdId()?.let {
                deviceList.add(it)
            }

            initConfigBuilder.setTestDeviceAdvertisingIds(deviceList)
        }
        val initConfig = initConfigBuilder.build()

        // The callback runs after AppLovin finishes initializing, and only then is the do-not-sell
        // flag set.
        AppLovinSdk.getInstance(context)
            .initialize(initConfig) { sdkConfig ->

                Log.d("AppLovin: Initialized: $sdkConfig")

                // Set DoNotSell setting
                AppLovinPrivacySettings.setDoNotSell(true, context)
            }


        // AdMob starts without waiting for AppLovin's callback, and its test device is a fixed ID
        // rather than this device's advertising ID.
        MobileAds.initialize(context)
        if (setAsTestDevice) {
            Log.d("Admob: Setting this device as test device")
            MobileAds.setRequestConfiguration(
                RequestConfiguration.Builder()
                    .setTestDeviceIds(listOf("5B0842259EBB2CBAE25F8E22A155ECEE"))
                    .build()
            )
        }
    }
}
