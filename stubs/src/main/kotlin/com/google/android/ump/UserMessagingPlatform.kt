// Stand-in for com.google.android.ump:user-messaging-platform, which is not served. There is no consent
// service here: a consent info update fails with a FormError, so consent is never obtained, the status stays
// UNKNOWN and no form is shown.
package com.google.android.ump

import android.app.Activity
import android.content.Context

class FormError(val errorCode: Int, val message: String)

class ConsentDebugSettings private constructor(val forceTesting: Boolean, val debugGeography: Int) {
    class Builder(context: Context) {
        private var forceTesting = false
        private var debugGeography = 0
        fun setForceTesting(forceTesting: Boolean) = apply { this.forceTesting = forceTesting }
        fun setDebugGeography(debugGeography: Int) = apply { this.debugGeography = debugGeography }
        fun build() = ConsentDebugSettings(forceTesting, debugGeography)
    }
}

class ConsentRequestParameters private constructor(val consentDebugSettings: ConsentDebugSettings?) {
    class Builder {
        private var debugSettings: ConsentDebugSettings? = null
        fun setConsentDebugSettings(settings: ConsentDebugSettings?) = apply { debugSettings = settings }
        fun build() = ConsentRequestParameters(debugSettings)
    }
}

class ConsentInformation internal constructor() {
    object ConsentStatus {
        const val UNKNOWN = 0
        const val NOT_REQUIRED = 1
        const val REQUIRED = 2
        const val OBTAINED = 3
    }

    enum class PrivacyOptionsRequirementStatus { UNKNOWN, NOT_REQUIRED, REQUIRED }

    fun interface OnConsentInfoUpdateSuccessListener { fun onConsentInfoUpdateSuccess() }
    fun interface OnConsentInfoUpdateFailureListener { fun onConsentInfoUpdateFailure(error: FormError) }

    var consentStatus = ConsentStatus.UNKNOWN
        private set
    var privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN
        private set

    /**
     * The debug settings in the parameters are ignored and neither status ever changes; with the
     * library, forceTesting and a debug geography make the update behave as in that region and set
     * the status.
     */
    fun requestConsentInfoUpdate(
        activity: Activity,
        parameters: ConsentRequestParameters,
        onSuccess: OnConsentInfoUpdateSuccessListener,
        onFailure: OnConsentInfoUpdateFailureListener,
    ) {
        activity.runOnUiThread {
            onFailure.onConsentInfoUpdateFailure(FormError(INTERNAL_ERROR, "No consent service in this build"))
        }
    }

    fun reset() {
        consentStatus = ConsentStatus.UNKNOWN
        privacyOptionsRequirementStatus = PrivacyOptionsRequirementStatus.UNKNOWN
    }

    companion object {
        const val INTERNAL_ERROR = 1
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener { fun onConsentFormDismissed(error: FormError?) }
}

object UserMessagingPlatform {
    private var consentInformation: ConsentInformation? = null

    @JvmStatic
    @Synchronized
    fun getConsentInformation(context: Context): ConsentInformation =
        consentInformation ?: ConsentInformation().also { consentInformation = it }

    /** A form is shown only while consent is REQUIRED, which it never is here: the listener gets no error. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        val status = getConsentInformation(activity).consentStatus
        activity.runOnUiThread {
            listener.onConsentFormDismissed(
                if (status == ConsentInformation.ConsentStatus.REQUIRED) FormError(ConsentInformation.INTERNAL_ERROR, "No consent form in this build") else null
            )
        }
    }

    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        activity.runOnUiThread {
            listener.onConsentFormDismissed(FormError(ConsentInformation.INTERNAL_ERROR, "No privacy options form in this build"))
        }
    }
}
