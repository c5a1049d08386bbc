/*
 * Builds the app's shared object graph. Each feature module and shared service is created on first
 * access through a Kotlin lazy delegate, so nothing exists until some caller reads it. Feature
 * modules receive this instance and read other services back from it, so construction order
 * follows whichever property is touched first, not declaration order. Networking is split between
 * an authenticated Retrofit client and a separate client used only for token refresh. Two
 * properties are initialized eagerly instead of lazily.
 */
package app.zentalin.main.di

import android.content.Context

import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.DefaultLifecycleObserver

import app.zentalin.calendar.di.CalendarModule
import app.zentalin.calendar.di.CalendarModuleImpl
import app.zentalin.cloud.RefreshToken
import app.zentalin.cloud.ServerUriProvider
import app.zentalin.cloud.di.CloudSyncModule
import app.zentalin.cloud.di.CloudSyncModuleImpl
import app.zentalin.cloud.di.DeviceModule
import app.zentalin.cloud.di.DeviceModuleImpl
import app.zentalin.common.ads.domain.AdService
import app.zentalin.common.analytics.di.AnalyticsModule
import app.zentalin.common.analytics.di.AnalyticsModuleImpl
import app.zentalin.common.appconfig.di.AppConfigModule
import app.zentalin.common.appconfig.di.AppConfigModuleImpl
import app.zentalin.common.data.TransactionWrapper
import app.zentalin.common.data.WithTransaction
import app.zentalin.common.data.rest.NetworkService
import app.zentalin.common.data.rest.RetrofitClient
import app.zentalin.common.data.rest.TokenRefreshApi
import app.zentalin.common.data.room.DatabasePostMigrationHandler
import app.zentalin.common.data.room.RealmToRoomMigrationRepository
import app.zentalin.common.data.room.ZentalinDatabase
import app.zentalin.common.domain.DataChangeDelegator
import app.zentalin.common.domain.MigrationRepository
import app.zentalin.common.domain.WidgetUpdater
import app.zentalin.common.domain.notificationcenter.NotificationCenter
import app.zentalin.common.popups.PopupService
import app.zentalin.common.reviews.di.ReviewsModule
import app.zentalin.common.reviews.di.ReviewsModuleImpl
import app.zentalin.common.utils.DatabaseUtil
import app.zentalin.common.utils.HolidayUtil
import app.zentalin.common.utils.Preferences
import app.zentalin.common.utils.RecurrenceUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.common.utils.WidgetUtil
import app.zentalin.devtools.di.DevSettingsModule
import app.zentalin.devtools.di.DevSettingsModuleImpl
import app.zentalin.event.di.EventModule
import app.zentalin.event.di.EventModuleImpl
import app.zentalin.export.di.CalendarExportModule
import app.zentalin.export.di.CalendarExportModuleImpl
import app.zentalin.location.di.LocationModule
import app.zentalin.location.di.LocationModuleImpl
import app.zentalin.main.AppInitializer
import app.zentalin.main.DeeplinkHandler
import app.zentalin.notification.di.NotificationModule
import app.zentalin.notification.di.NotificationModuleImpl
import app.zentalin.onboarding.di.OnboardingModule
import app.zentalin.onboarding.di.OnboardingModuleImpl
import app.zentalin.purchase.paywall.di.PaywallModule
import app.zentalin.purchase.paywall.di.PaywallModuleImpl
import app.zentalin.purchase.verification.di.ProVerificationModule
import app.zentalin.purchase.verification.di.ProVerificationModuleImpl
import app.zentalin.reports.di.ReportModule
import app.zentalin.reports.di.ReportModuleImpl
import app.zentalin.rotations.di.RotationModule
import app.zentalin.rotations.di.RotationModuleImpl
import app.zentalin.search.di.SearchModule
import app.zentalin.search.di.SearchModuleImpl
import app.zentalin.sharing.di.SharingModule
import app.zentalin.sharing.di.SharingModuleImpl
import app.zentalin.templates.di.TemplateModule
import app.zentalin.templates.di.TemplateModuleImpl
import app.zentalin.user.di.UserModule
import app.zentalin.user.di.UserModuleImpl

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import retrofit2.Retrofit

/**
 * The default implementation of [AppModule] that creates the production dependencies.
 */
internal class AppModuleImpl(
    override val context: Context
) : AppModule {

    /**
     * Each feature module gets this AppModuleImpl so it can pull shared services from it. The
     * default lazy mode is synchronized, so each module is built once even when threads race. A
     * module initializer that reads back a property whose own initializer leads to the same module
     * recurses, so such reads must not form a loop.
     */
    override val devSettingsModule: DevSettingsModule by lazy {
        DevSettingsModuleImpl(this)
    }

    override val paywallModule: PaywallModule by lazy {
        PaywallModuleImpl(this)
    }

    override val proVerificationModule: ProVerificationModule by lazy {
        ProVerificationModuleImpl(this)
    }

    override val appConfigModule: AppConfigModule by lazy {
        AppConfigModuleImpl(this)
    }

    override val cloudSyncModule: CloudSyncModule by lazy {
        CloudSyncModuleImpl(this)
    }

    override val userModule: UserModule by lazy {
        UserModuleImpl(this)
    }

    override val deviceModule: DeviceModule by lazy {
        DeviceModuleImpl(this)
    }

    override val calendarModule: CalendarModule by lazy {
        CalendarModuleImpl(this)
    }

    override val eventModule: EventModule by lazy {
        EventModuleImpl(this)
    }

    override val templateModule: TemplateModule by lazy {
        TemplateModuleImpl(this)
    }

    override val rotationModule: RotationModule by lazy {
        RotationModuleImpl(this)
    }

    override val calendarExportModule: CalendarExportModule by lazy {
        CalendarExportModuleImpl(this)
    }

    override val reportModule: ReportModule by lazy {
        ReportModuleImpl(this)
    }

    override val sharingModule: SharingModule by lazy {
        SharingModuleImpl(this)
    }

    override val reviewsModule: ReviewsModule by lazy {
        ReviewsModuleImpl(this)
    }

    override val onboardingModule: OnboardingModule by lazy {
        OnboardingModuleImpl(this)
    }

    override val notificationModule: NotificationModule by lazy {
        NotificationModuleImpl(this)
    }

    override val analyticsModule: AnalyticsModule by lazy {
        AnalyticsModuleImpl(this)
    }

    override val searchModule: SearchModule by lazy {
        SearchModuleImpl(this)
    }

    override val locationModule: LocationModule by lazy {
        LocationModuleImpl(this)
    }

    /**
     * Reading retrofit first builds serverUrlProvider, which builds devSettingsModule. It also
     * builds userModule for its tokenManager, and refreshToken, so the first network call pulls in
     * the user module.
     */
    override val retrofit: Retrofit by lazy {
        RetrofitClient.buildRetrofit(serverUrlProvider, context, userModule.tokenManager, refreshToken)
    }

    override val preferences: Preferences by lazy { Preferences.get(context) }

    /**
     * Pretty printing makes every JSON string written through this shared instance indented and
     * multi-line.
     */
    override val gson: Gson by lazy { GsonBuilder().setPrettyPrinting().create() }

    /**
     * One app-wide scope on the Default dispatcher, shared by dataChangeDelegator, widgetUpdater
     * and appInitializer. Nothing in this class cancels it, so work launched into it is not tied
     * to any screen's lifecycle.
     */
    override val coroutineScope: CoroutineScope by lazy {
        CoroutineScope(Dispatchers.Default)
    }

    /**
     * The server address is taken from developer settings preferences.
     */
    override val serverUrlProvider: ServerUriProvider by lazy {
        ServerUriProvider(devSettingsModule.devSettingsPreferences)
    }

    override val notificationCenter: NotificationCenter by lazy { NotificationCenter() }

    /**
     * First use also builds the dev settings, app config and pro verification modules.
     * proFeaturesActive is handed over unchanged from the pro verification module.
     */
    override val adService: AdService by lazy {
        AdService(
            context = context,
            devSettingsPreferences = devSettingsModule.devSettingsPreferences,
            appConfigRepository = appConfigModule.repository,
            prefs = preferences,
            proFeaturesActive = proVerificationModule.proFeaturesActive
        )
    }

    /**
     * Retrofit generates a proxy implementing NetworkService. Its calls therefore go through the
     * client configured with tokenManager and refreshToken.
     */
    override val networkService: NetworkService by lazy {
        retrofit.create(NetworkService::class.java)
    }

    /**
     * A new DatabasePostMigrationHandler is created here and owned only by this database instance.
     * Dev settings preferences are passed to the factory as well.
     */
    override val database: ZentalinDatabase by lazy {
        ZentalinDatabase.Factory.create(
            context,
            DatabasePostMigrationHandler(),
            devSettingsModule.devSettingsPreferences
        )
    }
    /**
     * Reads database for its migration DAO, so building this repository always creates the
     * database first.
     */
    override val migrationRepository: MigrationRepository by lazy {
        RealmToRoomMigrationRepository(
            context,
            database.migrationDao(),
            preferences
        )
    }

    /**
     * Not declared as an override, so it sits outside the AppModule contract. Here its consumer is
     * appInitializer, which registers it as a lifecycle observer. Building it pulls in the
     * calendar and sharing modules, widgetUtil and dataChangeDelegator.
     */
    val widgetUpdater: WidgetUpdater by lazy {
        WidgetUpdater(
            context = context,
            widgetUtil = widgetUtil,
            dataChangeDelegator = dataChangeDelegator,
            calendarRepository = calendarModule.calendarRepository,
            sharedCalendarRepository = sharingModule.sharedCalendarRepository,
            appScope = coroutineScope
        )
    }

    /**
     * The same database and app scope are shared by every consumer of this delegator, including
     * widgetUpdater.
     */
    override val dataChangeDelegator: DataChangeDelegator by lazy {
        DataChangeDelegator(
            db = database,
            appScope = coroutineScope
        )
    }

    /**
     * Reading appInitializer builds most of the graph at once. That includes the pro verification,
     * app config, cloud sync, notification, export, sharing, search, user, calendar and analytics
     * modules, plus adService and widgetUpdater. The observer set starts from seven fixed entries.
     * setOfNotNull adds eventSearchIndexer only when it is non-null, so the set holds seven
     * elements or eight, fewer if two entries are the same object. calendarExportManager is passed
     * both directly and as an observer.
     */
    override val appInitializer: AppInitializer by lazy {
        AppInitializer(
            applicationContext = context,
            appScope = coroutineScope,
            proStatusObserver = proVerificationModule.proStatusObserver,
            proVerificationRepository = proVerificationModule.repository,
            appConfigRepository = appConfigModule.repository,
            prefs = preferences,
            adService = adService,
            calendarExportManager = calendarExportModule.calendarExportManager,
            delayedLifecycleObservers = setOf<DefaultLifecycleObserver>(
                proVerificationModule.proVerificationLifecycleObserver,
                cloudSyncModule.websocketLifecycleObserver,
                notificationModule.notificationScheduler,
                widgetUpdater,
                cloudSyncModule.calendarSyncWorker,
                calendarExportModule.calendarExportManager,
                sharingModule.selectedCalendarsObserver,
            ) + setOfNotNull(
                searchModule.eventSearchIndexer
            ),
            userRepository = userModule.userRepository,
            parseUserService = userModule.parseUserService,
            calendarRepository = calendarModule.calendarRepository,
            analyticsManager = analyticsModule.analyticsManager,
        )
    }

    /**
     * Completed once the app has all prerequisites in place to launch.
     *
     * Other modules can suspend until this is completed and then launch safely.
     */
    override val launchPrerequisitesMet: CompletableDeferred<Unit> = CompletableDeferred()

    /**
     * Not lazy: initializing this field reads database while the constructor runs. As a result the
     * database factory and devSettingsModule execute before AppModuleImpl finishes constructing,
     * whoever reads them first.
     */
    override val withTransaction: WithTransaction = TransactionWrapper(database = database)

    override val deeplinkHandler: DeeplinkHandler by lazy { DeeplinkHandler() }

    /**
     * NotificationManagerCompat.from wraps the platform notification manager for this context.
     */
    override val notificationManager: NotificationManagerCompat by lazy {
        NotificationManagerCompat.from(context)
    }

    /**
     * Combines preferences with the template and sharing repositories, so the first popup check
     * also builds templateModule and sharingModule.
     */
    override val popupService: PopupService by lazy {
        PopupService(
            prefs = preferences,
            templateRepository = templateModule.templateRepository,
            authorizedUsersRepository = sharingModule.authorizedUsersRepository,
        )
    }

    /**
     * Each utility comes from its class's get(context) factory and is kept here after the first
     * read.
     */
    override val recurrenceUtil: RecurrenceUtil by lazy { RecurrenceUtil.get(context) }
    override val widgetUtil: WidgetUtil by lazy { WidgetUtil.get(context) }
    override val databaseUtil: DatabaseUtil by lazy { DatabaseUtil.get(context) }
    override val viewUtil: ViewUtil by lazy { ViewUtil.get(context) }
    override val holidayUtil: HolidayUtil by lazy { HolidayUtil.get(context) }

    /**
     * Uses a separate Retrofit client built only from serverUrlProvider and context. It takes
     * neither tokenManager nor refreshToken, which keeps it from depending on retrofit.
     */
    val tokenRefreshApi: TokenRefreshApi by lazy {
        RetrofitClient.buildRefreshRetrofit(serverUrlProvider, context)
            .create(TokenRefreshApi::class.java)
    }

    /**
     * retrofit depends on this object, and this object depends on tokenRefreshApi. The chain stops
     * there because the refresh client never reads retrofit, so constructing either one
     * terminates.
     */
    override val refreshToken: RefreshToken by lazy {
        RefreshToken(context, userModule.tokenManager, tokenRefreshApi)
    }
}
