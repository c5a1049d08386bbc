/*
 * Starts the AppLovin and AdMob SDKs and handles ad consent through Google's User Messaging
 * Platform, gated by the remote app config, pro status and developer settings. The two halves meet
 * in prefs.didShowAdConsent: askForAdConsent sets it when the consent form flow completes, and
 * initializeAdsSdk does nothing until it is true, so consent has to be asked before an init call
 * can start the SDKs. Consent is requested at most once per instance, and whether the device
 * counts as a test device is fixed when the instance is built.
 */
package app.zentalin.common.ads.domain

import android.app.Activity
import android.content.Context

import app.zentalin.common.appconfig.domain.AdTypes
import app.zentalin.common.appconfig.domain.AppConfigRepository
import app.zentalin.common.utils.Log
import app.zentalin.common.utils.Preferences
import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.purchase.verification.domain.ProFeaturesActiveUseCase

import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkInitializationConfiguration
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.ump.ConsentDebugSettings
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

class AdService(
    private val context: Context,
    private val devSettingsPreferences: DevSettingsPreferences,
    private val appConfigRepository: AppConfigRepository,
    private val prefs: Preferences,
    private val proFeaturesActive: ProFeaturesActiveUseCase
) {

    /**
     * Obtained once at construction and shared by the consent request, the privacy options check,
     * reset and status reads.
     */
    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    private var didCheckAdConsent = false

    private var setAsTestDevice = shouldSetAsTestDevice()

    fun initializeAdsSdk() {
        // Returns without touching either SDK when shouldInitAds is false, for example when
        // externalAdsPercentage is 0.
        if (shouldInitAds()) {
            val initConfig =
                AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY", context)
                    .setMediationProvider("max")

            if (setAsTestDevice) {
                Log.d("AppLovin: Setting this device as test device")
                val adIds = mutableListOf<String>()
                // If no advertising id can be read, an empty list is passed as the test id list.
                val id = tryGetAdId()
                if (id != null) {
                    adIds.add(id)
                }
                initConfig.setTestDeviceAdvertisingIds(adIds)
            }

            val applovinConfig = initConfig.build()

            AppLovinSdk.getInstance(context).initialize(applovinConfig) { sdk ->
                Log.d("AppLovin: Initialized: $sdk")
                // Runs in AppLovin's completion callback, so the do-not-sell flag is set only
                // after initialization finishes.
                AppLovinPrivacySettings.setDoNotSell(true, context)
            }

            MobileAds.initialize(context)

            if (setAsTestDevice) {
                Log.d("Admob: Setting this device as test device")
                MobileAds.setRequestConfiguration(
                    RequestConfiguration.Builder().setTestDeviceIds(
                        listOf("YOUR_TEST_DEVICE_ID")
                    ).build()
                )
            }
        }
    }

    fun askForAdConsent(activity: Activity) {
        val appConfig = appConfigRepository.appConfig
        // For example, a free user whose adTypes is not Never but whose externalAdsPercentage is 0
        // gets false, so no request is made.
        val shouldAskForConsent =
            !didCheckAdConsent && !proFeaturesActive.get() && appConfig.adTypes != AdTypes.Never && !(appConfig.externalAdsPercentage <= 0)
        if (shouldAskForConsent) {
            // Set before the asynchronous request starts, so a repeated call while it is in flight
            // makes no second request, and a failed request is not retried by this instance.
            didCheckAdConsent = true

            // Outside developer settings null is passed; inside them forced testing is always on,
            // with the geography taken from the developer preferences.
            val debugSettings =
                if (developerSettingsEnabled()) ConsentDebugSettings.Builder(activity)
                    .setForceTesting(developerSettingsEnabled())
                    .setDebugGeography(devSettingsPreferences.adConsentGeography.value).build() else null
            val params = ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build()
            consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                {
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formErr ->
                        if (formErr != null) {
                            Log.w(formErr.message)
                        }
                        // Set whether or not formErr is non-null, which opens the shouldInitAds
                        // gate.
                        prefs.didShowAdConsent = true
                    }
                },
                { requestConsentError -> Log.w(requestConsentError.message) }
            )
        }
    }

    fun shouldShowPrivacyOptionsForm(): Boolean {
        val appConfig = appConfigRepository.appConfig
        // All four checks must hold, so an active pro user or a non-REQUIRED status from UMP hides
        // the option.
        return appConfig.externalAdsPercentage > 0 // show privacy options only if user can see real external ads
                && appConfig.adTypes != AdTypes.Never // show privacy options only when user can see external ads
                && !proFeaturesActive.get()
                && consentInformation.privacyOptionsRequirementStatus == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
    }

    fun showPrivacyOptionsForm(activity: Activity) {
        // A null formError is logged as an empty message.
        UserMessagingPlatform.showPrivacyOptionsForm(
            activity
        ) { formError -> Log.w(formError?.message ?: "") }
    }

    fun resetConsent() {
        // Clears only the UMP state; didCheckAdConsent and prefs.didShowAdConsent keep their
        // values.
        consentInformation.reset()
    }

    fun getConsentStatus(): Int {
        return consentInformation.consentStatus
    }

    private fun tryGetAdId(): String? {
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id // Returning the advertising ID
        } catch (e: Exception) {
            Log.d("Cannot get Advertising Id: ${e.message}")
            null
        }
    }

    // Test device mode only with developer settings, unless real external ads are requested
    private fun shouldSetAsTestDevice(): Boolean {
        if (!developerSettingsEnabled()) {
            return false
        }
        return !devSettingsPreferences.showRealExternalAds
    }

    private fun shouldInitAds(): Boolean {
        val appConfig = appConfigRepository.appConfig
        return appConfig.externalAdsPercentage > 0 && appConfig.adTypes != AdTypes.Never && prefs.didShowAdConsent
    }
}
