package app.zentalin.sharing.data

import app.zentalin.sharing.data.db.AuthorizedUserTable
import app.zentalin.sharing.data.db.InviteTable
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.Invite

// AuthorizedUserTable -> AuthorizedUser
fun AuthorizedUserTable.toDomain(): AuthorizedUser {
    // Stored names for which safeValueOf returns null are skipped instead of failing, so an
    // unrecognized name just shortens the permission list.
    val ownerCalendarSharingPermissions = readPermissions.mapNotNull {value ->  CalendarSharingPermission.safeValueOf(value) }
    return AuthorizedUser(userId, firstName, lastName, unread, ownerCalendarSharingPermissions, calendarIds)
}

// AuthorizedUser -> AuthorizedUserTable
fun AuthorizedUser.toTable(id: Long): AuthorizedUserTable = AuthorizedUserTable(
    id,
    userId,
    firstName,
    lastName,
    unread,
    readPermissions.map{ it.name },
    calendarIds
)


// InviteTable -> Invite
fun InviteTable.toDomain(): Invite {
    // Uses the same lenient permission parsing as the authorized-user mapper, dropping names that
    // safeValueOf rejects.
    val ownerCalendarSharingPermissions = readPermissions.mapNotNull {value ->  CalendarSharingPermission.safeValueOf(value) }
    return Invite(token, inviteUrl, downloadUrl, tokenExpiresAt, accepted, ownerCalendarSharingPermissions, calendarIds)
}


// Invite -> InviteTable
fun Invite.toTable(id: Long): InviteTable = InviteTable(
    id,
    token,
    inviteUrl,
    downloadUrl,
    tokenExpiresAt,
    accepted,
    readPermissions.map{ it.name },
    calendarIds
)
