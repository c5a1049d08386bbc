package app.zentalin.di

import android.content.Context

import app.zentalin.ads.AdsInitializer
import app.zentalin.appconfig.di.AppConfigModule
import app.zentalin.cloud.SpringCloudService
import app.zentalin.devtools.di.DevSettingsModule
import app.zentalin.purchases.paywall.di.PaywallModule
import app.zentalin.purchases.verification.di.ProVerificationModule
import app.zentalin.ui.messagebus.NotificationCenter
import app.zentalin.util.Preferences

import com.google.gson.Gson

import kotlinx.coroutines.CoroutineScope

import retrofit2.Retrofit

/**
 * A container class for objects that are required at the same times and places
 * throughout the code. The object tree can easily be navigated through code
 * completion.
 */
interface AppModule {

    // shared context
    val context: Context

    // submodule
    val devSettingsModule: DevSettingsModule
    /**
     * Each submodule is built with the container itself, so it can reach every member declared
     * here.
     */
    val paywallModule: PaywallModule
    val proVerificationModule: ProVerificationModule
    val appConfigModule: AppConfigModule

    // network
    val retrofit: Retrofit
    val springCloudService: SpringCloudService

    // utilities
    val preferences: Preferences
    val gson: Gson
    /**
     * A single scope shared app-wide, not bound to any screen's lifecycle.
     */
    val coroutineScope: CoroutineScope
    val notificationCenter: NotificationCenter
    val adsInitializer: AdsInitializer
}
