/*
 * Declares the app-wide dependency container as an interface of read-only properties: the Room
 * database and Android context, Gson, Retrofit and the network service, the server URI and token
 * refresh, per-feature modules, shared utilities, a coroutine scope and a launch gate. In the same
 * package, initAppModule builds an AppModuleImpl from a Context and stores it in
 * appModuleInstance, and it skips the rebuild unless force is set. ProvideAppModule hands that
 * instance to Compose through LocalAppModule. initAppModule must run before getAppModuleInstance
 * or ProvideAppModule reads the instance, because reading an uninitialized lateinit property
 * throws.
 */
package app.zentalin.main.di

import android.content.Context

import androidx.core.app.NotificationManagerCompat

import app.zentalin.calendar.di.CalendarModule
import app.zentalin.cloud.RefreshToken
import app.zentalin.cloud.ServerUriProvider
import app.zentalin.cloud.di.CloudSyncModule
import app.zentalin.cloud.di.DeviceModule
import app.zentalin.common.ads.domain.AdService
import app.zentalin.common.analytics.di.AnalyticsModule
import app.zentalin.common.appconfig.di.AppConfigModule
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.rest.NetworkService
import app.zentalin.common.data.room.ZentalinDatabase
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.popups.PopupService
import app.zentalin.common.reviews.di.ReviewsModule
import app.zentalin.common.utils.DatabaseUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.devtools.di.DevSettingsModule
import app.zentalin.event.di.EventModule
import app.zentalin.export.di.CalendarExportModule
import app.zentalin.location.di.LocationModule
import app.zentalin.main.AppInitializer
import app.zentalin.main.DeeplinkHandler
import app.zentalin.notification.di.NotificationModule
import app.zentalin.onboarding.di.OnboardingModule
import app.zentalin.purchase.paywall.di.PaywallModule
import app.zentalin.purchase.verification.di.ProVerificationModule
import app.zentalin.reports.di.ReportModule
import app.zentalin.rotations.di.RotationModule
import app.zentalin.search.di.SearchModule
import app.zentalin.sharing.di.SharingModule
import app.zentalin.templates.di.TemplateModule
import app.zentalin.user.di.UserModule

import com.google.gson.Gson

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

import retrofit2.Retrofit

/**
 * The interface holds only properties and no methods, so an implementation decides whether each
 * one is created eagerly, lazily or on every access.
 */
interface AppModule {
    val database: ZentalinDatabase
    val context: Context

    val gson: Gson
    val retrofit: Retrofit
    val networkService: NetworkService
    val devSettingsModule: DevSettingsModule

    val serverUrlProvider: ServerUriProvider
    val refreshToken: RefreshToken

    val migrationRepository: MigrationRepository

    val templateModule: TemplateModule
    val calendarModule: CalendarModule
    val calendarExportModule: CalendarExportModule
    val eventModule: EventModule
    val reportModule: ReportModule
    val userModule: UserModule

    val reviewsModule: ReviewsModule

    val proVerificationModule: ProVerificationModule

    /**
     * Scope exposed for launching coroutines; its dispatcher and lifetime are set by the
     * implementation, not here.
     */
    val coroutineScope: CoroutineScope

    val appInitializer: AppInitializer

    /**
     * Completed once the app has all prerequisites in place to launch.
     */
    val launchPrerequisitesMet: CompletableDeferred<Unit>

    /**
     * NotificationManagerCompat wraps the platform notification manager and adds compatibility
     * checks for older API levels.
     */
    val notificationManager: NotificationManagerCompat

    /**
     * Runs a block as one database transaction. AlarmRequestRepositoryImpl wraps its
     * delete-then-insert in it so that both steps commit together.
     */
    val withTransaction: WithTransaction

    val rotationModule: RotationModule
    val deviceModule: DeviceModule

    val recurrenceUtil: RecurrenceUtil

    val dataChangeDelegator: DataChangeDelegator

    val notificationCenter: NotificationCenter

    val onboardingModule: OnboardingModule
    /**
     * These are written fully qualified, but this property and searchModule resolve to the same
     * types as the imported AnalyticsModule and SearchModule.
     */
    val analyticsModule: app.zentalin.common.analytics.di.AnalyticsModule
    val searchModule: app.zentalin.search.di.SearchModule
    val appConfigModule: AppConfigModule

    val paywallModule: PaywallModule

    val holidayUtil: HolidayUtil
    val adService: AdService
    val popupService: PopupService
    val notificationModule: NotificationModule
    val preferences: Preferences
    val cloudSyncModule: CloudSyncModule
    val sharingModule: SharingModule
    val viewUtil: ViewUtil
    val databaseUtil: DatabaseUtil
    val locationModule: LocationModule
    val deeplinkHandler: DeeplinkHandler
    val widgetUtil: WidgetUtil
}
