/*
 * Builds the app-wide dependencies declared by AppModule, creating each one lazily on first access
 * and keeping it from then on; only context is a plain getter over the stored application context.
 * Submodules receive this container so they can reach shared members. The network chain runs from
 * devSettingsModule through serverUrlProvider to retrofit, so the first retrofit access also
 * builds the dev settings submodule.
 */
package app.zentalin.di

import android.content.Context

import app.zentalin.ads.AdsInitializer
import app.zentalin.appconfig.di.AppConfigModule
import app.zentalin.appconfig.di.AppConfigModuleImpl
import app.zentalin.cloud.ServerUriProvider
import app.zentalin.cloud.SpringCloudService
import app.zentalin.devtools.di.DevSettingsModule
import app.zentalin.devtools.di.DevSettingsModuleImpl
import app.zentalin.purchases.paywall.di.PaywallModule
import app.zentalin.purchases.paywall.di.PaywallModuleImpl
import app.zentalin.purchases.verification.di.ProVerificationModule
import app.zentalin.purchases.verification.di.ProVerificationModuleImpl
import app.zentalin.rest.RetrofitClient
import app.zentalin.ui.messagebus.NotificationCenter
import app.zentalin.util.Preferences

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import retrofit2.Retrofit

class AppModuleImpl(private val appContext: Context): AppModule {

    // submodule
    override val devSettingsModule: DevSettingsModule by lazy { DevSettingsModuleImpl(this) }
    override val paywallModule: PaywallModule by lazy { PaywallModuleImpl(this) }
    override val proVerificationModule: ProVerificationModule by lazy { ProVerificationModuleImpl(this) }
    override val appConfigModule: AppConfigModule by lazy { AppConfigModuleImpl(this) }

    /**
     * Not part of AppModule, so it is reachable only through the AppModuleImpl type; it reads the
     * dev settings preferences to decide the server address.
     */
    val serverUrlProvider by lazy { ServerUriProvider(devSettingsModule.devSettingsPreferences) }

    override val notificationCenter by lazy { NotificationCenter() }
    override val adsInitializer by lazy { AdsInitializer(context) }

    override val context: Context
        get() = appContext

    /**
     * Created once per container, using the server URL provider current at first access.
     */
    override val retrofit: Retrofit by lazy { RetrofitClient.getClient(context, serverUrlProvider) }
    override val preferences by lazy { Preferences.get(context) }
    override val springCloudService:SpringCloudService by lazy { SpringCloudService.get(context) }
    /**
     * Pretty printing makes the JSON this instance writes indented and multi-line.
     */
    override val gson: Gson by lazy { GsonBuilder().setPrettyPrinting().create() }
    /**
     * With no Job given, CoroutineScope() adds one, so coroutines launched here share a single
     * parent for the life of this container.
     */
    override val coroutineScope: CoroutineScope by lazy { CoroutineScope(Dispatchers.Default) }
}
