package app.zentalin.sharing.data.api

import app.zentalin.calendar.domain.toCalendarId
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId

// --- Domain mapping ---

/** Converts a raw API [AuthorizedUserResponse] to the domain [AuthorizedUser]. */
internal fun AuthorizedUserResponse.toDomain(): AuthorizedUser =
  AuthorizedUser(
    userId = AuthorizedUserId(authorizedUserId),
    firstName = firstName,
    lastName = lastName,
    readPermissions = readPermissions,
    calendarIds = calendarIds.map { it.toCalendarId() },
    unread = unread,
  )
