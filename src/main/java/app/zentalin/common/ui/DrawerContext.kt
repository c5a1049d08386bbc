/*
 * Declares what a screen can read and set on a drawer: whether it swipes, whether it is enabled,
 * opening and closing it, and a nullable calendar month.
 */
package app.zentalin.common.ui

import app.zentalin.common.domain.model.CalendarMonth

interface DrawerContext {
    var isDrawerSwipable: Boolean
    val isDrawerEnabled: Boolean
    fun openDrawer()
    fun closeDrawer()
    var month: CalendarMonth?
}
