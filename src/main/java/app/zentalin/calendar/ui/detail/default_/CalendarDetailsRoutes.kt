/*
 * Declares a single serializable Root object, nested in an internal holder class.
 */
package app.zentalin.calendar.ui.detail.default_

import kotlinx.serialization.Serializable

internal class CalendarDetailsRoutes {
    @Serializable
    data object Root
}
