/*
 * Lets a calendar list ask its host to check and request runtime permissions.
 */
package app.zentalin.event.ui

interface EventCalendarListParent {
    fun shouldShowRequestPermissionRationale(permission: String): Boolean
    fun requestPermissions(permissions: Array<String>, requestCode: Int)
}
