/*
 * Holds the serializable root route used as this edit flow's start destination.
 */
package app.zentalin.calendar.ui.edit

import kotlinx.serialization.Serializable

internal class EditCalendarRoutes {
    @Serializable
    data object Root
}
