/*
 * Converts invite responses into domain models by wrapping raw id strings in AuthorizedUserId and
 * CalendarId. Arguments are passed by position, so their order must match the Invite and
 * InviteDetails constructors.
 */
package app.zentalin.sharing.data.api

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.sharing.domain.CalendarSharingPermission
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.domain.models.Invite
import app.zentalin.sharing.domain.models.InviteDetails

// --- Mappers from API responses to domain models ---

fun CreateInviteResponse.toDomain() = Invite(
    token,
    inviteUrl,
    downloadUrl,
    tokenExpiresAt,
    accepted.map { AuthorizedUserId(it) },
    readPermissions.mapNotNull { CalendarSharingPermission.safeValueOf(it) },
    calendarIds.map { CalendarId(it) },
)

/**
 * Permission strings for which safeValueOf returns null are dropped, not rejected. For example,
 * two strings with one unrecognised give a single permission.
 */
fun ActiveInviteResponse.toDomain() = Invite(
    token,
    inviteUrl,
    downloadUrl,
    tokenExpiresAt,
    accepted.map { AuthorizedUserId(it) },
    readPermissions.mapNotNull { CalendarSharingPermission.safeValueOf(it) },
    calendarIds.map { CalendarId(it) },
)

fun GetInviteDetailsResponse.toDomain() = InviteDetails(
    name,
    initials,
)
