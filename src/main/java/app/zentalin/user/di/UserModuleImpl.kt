/*
 * Builds the user-related services and holds them, wiring each one from dependencies taken from
 * the app module. The DAO is fetched as soon as the module is constructed. The repository,
 * services and token manager are created lazily on first access and reused after that. The user
 * and login services share the same repository instance, and the login service also takes the user
 * service, so reading the login service first builds both.
 */
package app.zentalin.user.di

import app.zentalin.cloud.ParseUserService
import app.zentalin.cloud.domain.LoginService
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.main.di.AppModule
import app.zentalin.user.data.UserRepositoryImpl
import app.zentalin.user.data.db.UserDao
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.UserService

class UserModuleImpl(private val appModule: AppModule) : UserModule {
    /**
     * Read eagerly in the constructor, so the app module's database must already be usable when
     * this module is created.
     */
    val userDao: UserDao = appModule.database.userDao()

    override val userRepository: UserRepository by lazy {
        UserRepositoryImpl(userDao, appModule.withTransaction)
    }

    /**
     * Its token manager is taken through the app module's user module, while the parse user
     * service below uses this module's own property.
     */
    override val userService: UserService by lazy {
        UserService(
            networkService = appModule.networkService,
            cloudSyncRepository = appModule.cloudSyncModule.cloudSyncRepository,
            userRepository = userRepository,
            calendarRepository = appModule.calendarModule.calendarRepository,
            webSocketDelegator = appModule.cloudSyncModule.webSocketDelegator,
            tokenManager = appModule.userModule.tokenManager,
            syncApi = appModule.cloudSyncModule.syncApi
        )
    }

    override val loginService: LoginService by lazy {
        LoginService(
            context = appModule.context,
            prefs = appModule.preferences,
            networkService = appModule.networkService,
            userRepository = userRepository,
            userService = userService,
            reportRepository = appModule.reportModule.reportRepository,
            cloudSyncRepository = appModule.cloudSyncModule.cloudSyncRepository,
            calendarRepository = appModule.calendarModule.calendarRepository
        )
    }

    /**
     * Refers to tokenManager declared further down, which is safe because both are lazy and
     * resolve only on first access.
     */
    override val parseUserService: ParseUserService by lazy {
        ParseUserService(
            userRepository = userRepository,
            calendarRepository = appModule.calendarModule.calendarRepository,
            deviceRepository = appModule.deviceModule.deviceRepository,
            networkService = appModule.networkService,
            context = appModule.context,
            tokenManager = tokenManager,
            prefs = appModule.preferences
        )
    }

    /**
     * Needs only the app context.
     */
    override val tokenManager: TokenManager by lazy {
        TokenManager(appModule.context)
    }
}
