package app.zentalin.common.data.rest

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * Specifies that this rest API method requires authentication headers to be sent,
 * including the access token, userId and deviceId.
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class AuthenticatedRequest
