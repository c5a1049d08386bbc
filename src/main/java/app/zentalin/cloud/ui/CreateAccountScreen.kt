/*
 * Argument-free serializable route object naming the create-account destination in navigation.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
object CreateAccountScreen
