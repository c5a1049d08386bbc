/*
 * Keeps the local record of authorized users and open invites in step with the server. Each change
 * goes to the remote API first, and the repository is updated only after that call returns, either
 * directly or by refetching the full list. Errors are caught, logged and returned as
 * Result.failure instead of being thrown. Seen user ids are queued in memory by prepareUserAsSeen
 * and sent in one batch by submitSeenUsers. As a websocket handler it refetches data when the
 * socket connects or a change message arrives.
 */
package app.zentalin.sharing.domain

import app.zentalin.calendar.domain.CalendarId
import app.zentalin.cloud.websocket.WebSocketHandler
import app.zentalin.cloud.websocket.WebsocketMessage
import app.zentalin.cloud.websocket.WebsocketOp
import app.zentalin.common.utils.Log
import app.zentalin.sharing.data.api.AuthorizedUsersApi
import app.zentalin.sharing.data.api.CreateInviteRequest
import app.zentalin.sharing.data.api.InvitesApi
import app.zentalin.sharing.data.api.MarkAuthorizedUsersReadRequest
import app.zentalin.sharing.data.api.RemoveAuthorizedUserRequest
import app.zentalin.sharing.data.api.StopInviteRequest
import app.zentalin.sharing.data.api.UpdateAuthorizedUserPermissionsRequest
import app.zentalin.sharing.data.api.toDomain
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.domain.models.Invite

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class AuthorizedUsersService(
    private val authorizedUsersApi: AuthorizedUsersApi,
    private val invitesApi: InvitesApi,
    private val authorizedUsersRepository: AuthorizedUsersRepository,
) : WebSocketHandler {

    /**
     * Lets prepareUserAsSeen and submitSeenUsers run in turn, so an id is never added while a
     * submit is copying and clearing the queue.
     */
    private val authorizedUsersMutex = Mutex()
    /**
     * Queue of ids waiting to be marked read. It is read or changed only inside
     * authorizedUsersMutex.
     */
    private val authorizedUsersSeen: MutableList<AuthorizedUserId> = mutableListOf()

    suspend fun createInvite(
        permissions: List<CalendarSharingPermission>,
        calendarIds: List<CalendarId>,
    ): Result<Invite> {
        return try {
            val inviteResponse = invitesApi.createInvite(
                CreateInviteRequest(
                    readPermissions = permissions,
                    calendarIds = calendarIds.map { it.value }
                )
            )
            val invite = inviteResponse.toDomain()
            // The refresh's Result is not checked, so the new invite is returned as success even
            // if reloading the invite list fails.
            updateActiveInvites()
            Result.success(invite)
        } catch (e: Exception) {
            Log.d("Error creating invite: $e")
            Result.failure(e)
        }
    }

    // Seen users are kept in memory until submitSeenUsers sends them to the server
    suspend fun prepareUserAsSeen(userId: String) {
        authorizedUsersMutex.withLock {
            if (!authorizedUsersSeen.contains(AuthorizedUserId(userId))) {
                authorizedUsersSeen.add(AuthorizedUserId(userId))
            }
        }
    }

    suspend fun removeAuthorizedUser(authorizedUser: AuthorizedUser): Result<Unit> {
        // This deletes the authorized user access to my data
        return try {
            authorizedUsersApi.removeAuthorizedUser(
                RemoveAuthorizedUserRequest(
                    authorizedUserId = authorizedUser.userId.value
                )
            )
            // Runs only after the API call returns, so if the server call throws, the local
            // repository keeps the user.
            authorizedUsersRepository.removeAuthorizedUser(authorizedUser)
            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("Error removing authorized user", e)
            Result.failure(e)
        }
    }

    suspend fun stopInvite(token: String): Result<Unit> {
        // This stops an invite from being open
        return try {
            invitesApi.stopInvite(StopInviteRequest(token))
            // The local invite is dropped only after the server has accepted the stop request.
            authorizedUsersRepository.removeInvite(token)
            Result.success(Unit)
        } catch (e: Exception) {
            Log.d("Error stopping invite: $e")
            Result.failure(e)
        }
    }

    suspend fun submitSeenUsers(): Result<Unit> {
        return authorizedUsersMutex.withLock {
            if (authorizedUsersSeen.isEmpty()) {
                // An empty queue returns success without calling the server.
                return@withLock Result.success(Unit)
            }

            // Copies the queue so the request and the repository update use the same ids.
            val usersToMark = authorizedUsersSeen.toList()
            try {
                authorizedUsersApi.markAuthorizedUsersRead(
                    MarkAuthorizedUsersReadRequest(usersToMark.map { it.value })
                )
                authorizedUsersRepository.markAuthorizedUsersRead(usersToMark)
                // Cleared only after both the API and the repository succeed. If ids a and b are
                // queued and the API throws, the method returns failure and the queue still holds
                // a and b, so the next submit sends them again.
                authorizedUsersSeen.clear()
                Result.success(Unit)
            } catch (e: Exception) {
                Log.e("Error marking authorized users read", e)
                Result.failure(e)
            }
        }
    }

    suspend fun updateActiveInvites(): Result<Unit> {
        try {
            val activeInvites = invitesApi.getActiveInvites()
                .map { it.toDomain() }
            // Replaces the cached invites with the full list the server returned.
            authorizedUsersRepository.updateActiveInvites(activeInvites)
        } catch (e: Exception) {
            Log.d("Error updating active invites: $e")
            return Result.failure(e)
        }
        return Result.success(Unit)
    }

    suspend fun updateAuthorizedUserPermissions(
        userId: AuthorizedUserId,
        readPermissions: List<CalendarSharingPermission>,
        calendarIds: List<CalendarId>
    ): Result<Unit> {
        try {
            authorizedUsersApi.updateAuthorizedUserPermissions(
                UpdateAuthorizedUserPermissionsRequest(
                    authorizedUserId = userId.value,
                    readPermissions = readPermissions,
                    calendarIds = calendarIds.map { it.value }
                )
            )
            // Reloads the whole user list instead of patching one entry locally. Its Result is
            // ignored, so success is returned even if that reload fails.
            updateAuthorizedUsers()
        } catch (e: Exception) {
            Log.e("Error updating authorized user permissions", e)
            return Result.failure(e)
        }
        return Result.success(Unit)
    }

    suspend fun updateAuthorizedUsers(): Result<Unit> {
        try {
            val authorizedUsers = authorizedUsersApi
                .getAuthorizedUsers()
                .map { it.toDomain() }
            authorizedUsersRepository.updateAuthorizedUsers(
                authorizedUsers
            )
        } catch (e: Exception) {
            Log.e("Error updating authorized users", e)
            return Result.failure(e)
        }
        return Result.success(Unit)
    }

    // WebSocket Handler
    override suspend fun wsConnected() {
        // Reloads all users on each connect so that changes made while disconnected are picked up.
        // Failures are only logged inside updateAuthorizedUsers.
        updateAuthorizedUsers()
    }

    override suspend fun wsHandleMessage(message: WebsocketMessage) {
        // Only these two ops trigger a reload, and any other message op is ignored.
        if (message.op == WebsocketOp.AuthorizedUsersChanged.op) {
            val result = updateAuthorizedUsers()
            if (result.isFailure) {
                Log.e("WS Handler: Error updating authorized users")
            }
        } else if (message.op == WebsocketOp.InvitesChanged.op) {
            val result = updateActiveInvites()
            if (result.isFailure) {
                Log.e("WS Handler: Error updating active invites")
            }
        }
    }
}
