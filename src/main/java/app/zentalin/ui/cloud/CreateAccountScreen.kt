/*
 * Serializable singleton with no properties; encoding it writes no fields, and decoding yields the
 * one instance.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
object CreateAccountScreen
