/*
 * Pairs one owner with the list of calendars stored alongside it.
 */
package app.zentalin.calendar.domain.models

data class OwnerUserWithCalendars(
    val ownerUser: OwnerUser,
    val calendars: List<Calendar>,
)
