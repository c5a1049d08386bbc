/*
 * Pairs a nullable User with an access token expiry value held as a Long.
 */
package app.zentalin.devtools.ui

import app.zentalin.user.domain.models.User

internal data class UserPrefs(val user: User?, val accessTokenExpiresDate: Long)
