/*
 * Lists sharing permissions with label resources; safeValueOf returns null instead of throwing for
 * any unmatched, case-sensitive name.
 */
package app.zentalin.sharing.domain

import app.zentalin.R

enum class CalendarSharingPermission(val label: Int) {
    NOTES(R.string.Notes);

    companion object {
        fun safeValueOf(name: String): CalendarSharingPermission? {
            return entries.firstOrNull { it.name == name }
        }
    }
}
