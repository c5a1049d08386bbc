/*
 * Login buttons screen state, where onlyShowCurrentLogin defaults to true only when navSource is
 * ReAuthenticate.
 */
package app.zentalin.cloud.ui.shared

import app.zentalin.cloud.domain.LoginType
import app.zentalin.cloud.ui.userProfile.LoginNavSource

data class LoginButtonsUiState(
    val currentLoginType: LoginType?,
    val navSource: LoginNavSource = LoginNavSource.Default,
    val onlyShowCurrentLogin: Boolean = navSource is LoginNavSource.ReAuthenticate,
)
