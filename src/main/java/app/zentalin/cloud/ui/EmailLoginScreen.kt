/*
 * Argument-free serializable route object naming the email-login destination in navigation.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
object EmailLoginScreen
