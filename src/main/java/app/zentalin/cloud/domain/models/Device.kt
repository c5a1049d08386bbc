/*
 * Immutable record of one device's identity and settings.
 */
package app.zentalin.cloud.domain.models

import app.zentalin.cloud.domain.LoginType

/**
 * Only pushToken and profession may be null.
 */
data class Device(
    val deviceId: String,
    val pushToken: String?,
    val locale: String,
    val appVersion: String,
    val sharedCalendarSelection: List<String>,
    val loginType: LoginType,
    val profession: String?
)
