/*
 * Serializable singleton with no fields; decoding it returns this same single instance.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
object CloudSyncScreen
