/*
 * Groups the owner, name, color and re-sync date of a shared calendar's cloud update, with every
 * field non-null.
 */
package app.zentalin.calendar.domain

import app.zentalin.calendar.domain.models.OwnerUserId

data class SharedCalendarCloudUpdate(
    val ownerUserId: OwnerUserId,
    val name: String,
    val color: String,
    val reSyncDate: String,
)
