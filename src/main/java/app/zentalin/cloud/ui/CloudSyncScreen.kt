/*
 * Serializable object used as the type-safe navigation route for the cloud sync view.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
object CloudSyncScreen
