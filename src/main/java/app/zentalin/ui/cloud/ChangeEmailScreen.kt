/*
 * Serializable singleton with no properties, so its encoded form carries no field data.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
object ChangeEmailScreen
