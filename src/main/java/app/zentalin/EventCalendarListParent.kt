/*
 * Callbacks EventCalendarList uses to redraw its list and to handle calendar permissions.
 */
package app.zentalin

interface EventCalendarListParent {

    fun rebuildList()
    fun requestPermissions(permissions: Array<out String>, requestCode: Int)
    fun shouldShowRequestPermissionRationale(permission: String): Boolean
}
