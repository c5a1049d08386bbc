/*
 * Serializable navigation route with no arguments for the user profile destination.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
object UserProfileScreen
