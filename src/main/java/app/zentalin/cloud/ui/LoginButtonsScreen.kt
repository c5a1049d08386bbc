/*
 * Serializable singleton with no properties, so it carries no arguments.
 */
package app.zentalin.cloud.ui

import kotlinx.serialization.Serializable

@Serializable
object LoginButtonsScreen
