/*
 * Argument-free serializable route object naming the delete-account destination in navigation.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
object DeleteAccountScreen
