// Stand-in for MobileAds and RequestConfiguration of com.google.android.gms:play-services-ads (25.x is not
// resolvable here). It keeps the initialisation and request configuration it is given; it loads no ad network
// and no ad is ever shown.
package com.google.android.gms.ads

import android.content.Context

class RequestConfiguration private constructor(val testDeviceIds: List<String>) {
    class Builder {
        private var testDeviceIds: List<String> = emptyList()
        fun setTestDeviceIds(testDeviceIds: List<String>) = apply { this.testDeviceIds = testDeviceIds.toList() }
        fun build() = RequestConfiguration(testDeviceIds)
    }
}

object MobileAds {
    @Volatile var isInitialized = false
        private set

    @Volatile var requestConfiguration = RequestConfiguration.Builder().build()
        private set

    @JvmStatic
    fun initialize(context: Context) {
        isInitialized = true
    }

    @JvmStatic
    fun setRequestConfiguration(requestConfiguration: RequestConfiguration) {
        this.requestConfiguration = requestConfiguration
    }
}
