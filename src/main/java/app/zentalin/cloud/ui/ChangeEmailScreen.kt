/*
 * Declares a stateless singleton, marked serializable so kotlinx.serialization can encode it,
 * carrying no data.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
object ChangeEmailScreen
