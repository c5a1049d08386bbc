/*
 * Serializable value type holding one title string, compared by that title.
 */
package app.zentalin.common.ui.components

import kotlinx.serialization.Serializable

/**
 * Encodes as an object with a single title field.
 */
@Serializable
data class ShiftName(val title: String)
