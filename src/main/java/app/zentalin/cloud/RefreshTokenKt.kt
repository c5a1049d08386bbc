/*
 * Holds the HTTP status that RefreshToken treats as a rejected refresh token.
 */
@file:JvmName("RefreshTokenKt")

package app.zentalin.cloud

const val STATUS_UNAUTHORIZED = 401
