/*
 * Callbacks the calendar list uses to redraw and request permissions.
 */
package app.zentalin.calendar.ui

interface EventCalendarListParent {
    fun rebuildList()
    fun shouldShowRequestPermissionRationale(permission: String): Boolean
    fun requestPermissions(permissions: Array<String>, callbackId: Int)
}
