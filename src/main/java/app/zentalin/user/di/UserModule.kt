/*
 * Lists user-related dependencies as read-only properties; an implementing container decides how
 * each one is built and whether the same instance is handed out again.
 */
package app.zentalin.user.di

import app.zentalin.cloud.ParseUserService
import app.zentalin.cloud.domain.LoginService
import app.zentalin.common.data.rest.TokenManager
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.UserService

interface UserModule {
    val userService: UserService
    val loginService: LoginService
    val parseUserService: ParseUserService
    val userRepository: UserRepository
    val tokenManager: TokenManager
}
