/*
 * Stand-in for the app's backend (README, "Stand-ins"): calendar sharing. An owner's invite (a token with the
 * calendars and read permissions to share, valid for 14 days or until stopped) is accepted by another account,
 * which links the two (Share): the reader gets the owner's calendars (calendars/shared) and their events and
 * templates (v2/sync with ownerUserId); the owner sees the reader among its authorized users, can change what it
 * shares or remove the reader, and the reader can leave. Each side's devices are told on the web socket.
 * The invite's link is the one the app opens (https://invites.example/i/<token>); no mail or store page is involved.
 */
package app.zentalin.backend

import java.time.Instant
import java.time.temporal.ChronoUnit

private const val INVITE_LINK = "https://invites.example/i/"

class Invite(val token: String, val ownerId: String, val readPermissions: List<String>, val calendarIds: List<String>) {
    val expiresAt: Instant = Instant.now().plus(14, ChronoUnit.DAYS)
    val accepted = mutableListOf<String>()
}

/** [userId] reads [calendarIds] of [ownerId], shown in its [color]; [unread] until the owner has seen it. */
class Share(val ownerId: String, val userId: String, var readPermissions: List<String>, var calendarIds: List<String>, var color: String) {
    var unread = true
}

private val ok = mapOf("result" to "ok")

internal fun Backend.sharingRoutes() {
    route("POST", "v2/createInvite", true) { call ->
        val invite = Invite(store.token(), call.account.id, call.strings("readPermissions"), call.strings("calendarIds"))
        if (invite.calendarIds.isEmpty()) throw ApiError(400, "bad.request", "No calendar to share")
        store.invites[invite.token] = invite
        tell(call.account.id, "invitesChanged", exceptDevice = call.device.id)
        json(invite)
    }

    route("GET", "v2/activeInvites", true) { call ->
        store.invites.values.filter { it.ownerId == call.account.id && it.expiresAt > Instant.now() }.map(::json)
    }

    route("POST", "stopInvite", true) { call ->
        val invite = store.invites[call.string("token")]?.takeIf { it.ownerId == call.account.id }
            ?: throw ApiError(404, "invite.not.found", "There is no such invite")
        store.invites.remove(invite.token)
        tell(call.account.id, "invitesChanged", exceptDevice = call.device.id)
        ok
    }

    route("GET", "inviteDetails/{}", false) { call ->
        val owner = store.accounts.getValue(activeInvite(call.lastSegment).ownerId)
        mapOf("name" to "${owner.firstName} ${owner.lastName}".trim(),
            "initials" to listOf(owner.firstName, owner.lastName).mapNotNull { it.firstOrNull()?.uppercaseChar() }.joinToString(""))
    }

    route("POST", "acceptInvite", true) { call ->
        val invite = activeInvite(call.string("token"))
        val me = call.account.id
        if (invite.ownerId == me) throw ApiError(400, "invite.own", "This is your own invite")
        val share = store.share(invite.ownerId, me)
            ?: Share(invite.ownerId, me, emptyList(), emptyList(), "").also(store.shares::add)
        share.readPermissions = (share.readPermissions + invite.readPermissions).distinct()
        share.calendarIds = (share.calendarIds + invite.calendarIds).distinct()
        share.color = call.string("calendarColor")
        share.unread = true
        if (me !in invite.accepted) invite.accepted += me
        tell(invite.ownerId, "authorizedUsersChanged")
        tell(invite.ownerId, "invitesChanged")
        tell(me, "sharedCalendarChanged", "ownerUserId" to invite.ownerId, exceptDevice = call.device.id)
        mapOf("ownerUserId" to invite.ownerId)
    }

    route("GET", "v2/authorizedUsers", true) { call ->
        store.shares.filter { it.ownerId == call.account.id }.map { share ->
            val user = store.accounts.getValue(share.userId)
            mapOf("authorizedUserId" to user.id, "firstName" to user.firstName, "lastName" to user.lastName,
                "readPermissions" to share.readPermissions, "calendarIds" to share.calendarIds, "unread" to share.unread)
        }
    }

    route("POST", "v2/updateAuthorizedUserPermissions", true) { call ->
        val share = readerOf(call)
        share.readPermissions = call.strings("readPermissions")
        share.calendarIds = call.strings("calendarIds")
        tell(share.userId, "sharedCalendarChanged", "ownerUserId" to share.ownerId)
        tell(share.ownerId, "authorizedUsersChanged", exceptDevice = call.device.id)
        ok
    }

    route("POST", "removeAuthorizedUser", true) { call ->
        val share = readerOf(call)
        store.shares.remove(share)
        tell(share.userId, "sharedCalendarChanged", "ownerUserId" to share.ownerId)
        tell(share.ownerId, "authorizedUsersChanged", exceptDevice = call.device.id)
        ok
    }

    route("POST", "markAuthorizedUsersRead", true) { call ->
        val ids = call.strings("authorizedUserIds")
        store.shares.filter { it.ownerId == call.account.id && it.userId in ids }.forEach { it.unread = false }
        tell(call.account.id, "authorizedUsersChanged", exceptDevice = call.device.id)
        ok
    }

    route("GET", "calendars/shared", true) { call ->
        store.shares.filter { it.userId == call.account.id }.map { share ->
            val owner = store.accounts.getValue(share.ownerId)
            val calendars = store.data(owner.id).of("calendars").values
                .filter { it.get("uuid").asString in share.calendarIds && it.get("deleted")?.asBoolean != true }
            mapOf("ownerUserId" to owner.id, "name" to "${owner.firstName} ${owner.lastName}".trim(), "color" to share.color,
                "calendars" to calendars)
        }
    }

    route("POST", "updateSharedCalendar", true) { call ->
        val share = sharedWith(call)
        share.color = call.string("color")
        tell(share.userId, "sharedCalendarChanged", "ownerUserId" to share.ownerId, exceptDevice = call.device.id)
        ok
    }

    route("POST", "removeSharedCalendar", true) { call ->
        val share = sharedWith(call)
        store.shares.remove(share)
        tell(share.ownerId, "authorizedUsersChanged")
        tell(share.userId, "sharedCalendarChanged", "ownerUserId" to share.ownerId, exceptDevice = call.device.id)
        ok
    }
}

/** Before an account goes: the accounts it shared with, or that shared with it, are told. */
internal fun Backend.tellSharesEnd(account: Account) {
    store.shares.filter { it.ownerId == account.id }.forEach { tell(it.userId, "sharedCalendarChanged", "ownerUserId" to account.id) }
    store.shares.filter { it.userId == account.id }.forEach { tell(it.ownerId, "authorizedUsersChanged") }
}

fun Store.share(ownerId: String, userId: String) = shares.find { it.ownerId == ownerId && it.userId == userId }

private fun json(invite: Invite) = mapOf("token" to invite.token, "inviteUrl" to INVITE_LINK + invite.token,
    "downloadUrl" to INVITE_LINK + invite.token, "tokenExpiresAt" to invite.expiresAt.toString(), "accepted" to invite.accepted,
    "readPermissions" to invite.readPermissions, "calendarIds" to invite.calendarIds)

private fun Backend.activeInvite(token: String) = store.invites[token]?.takeIf { it.expiresAt > Instant.now() }
    ?: throw ApiError(404, "invite.not.found", "This invite is not valid anymore")

/** The caller's share with the authorizedUserId of the body (the caller owns the calendars). */
private fun Backend.readerOf(call: Call) = store.share(call.account.id, call.string("authorizedUserId"))
    ?: throw ApiError(404, "object.not.found", "This user does not see your calendars")

/** The share of the ownerUserId of the body with the caller (the caller reads the calendars). */
private fun Backend.sharedWith(call: Call) = store.share(call.string("ownerUserId"), call.account.id)
    ?: throw ApiError(404, "object.not.found", "This calendar is not shared with you")
