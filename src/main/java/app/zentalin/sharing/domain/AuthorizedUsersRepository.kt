/*
 * Contract for two stores, active invites and authorized users, written through suspend update and
 * remove calls and read back through Flow-returning observe calls; read state is set with
 * markAuthorizedUsersRead and shows up in the unread count flow.
 */
package app.zentalin.sharing.domain

import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.domain.models.Invite
import kotlinx.coroutines.flow.Flow

interface AuthorizedUsersRepository {
    suspend fun updateActiveInvites(invites: List<Invite>)

    fun observeActiveInvites(): Flow<List<Invite>>

    suspend fun updateAuthorizedUsers(users: List<AuthorizedUser>)

    fun observeAuthorizedUsers(): Flow<List<AuthorizedUser>>

    /**
     * The nullable element type lets this flow emit null for a user id.
     */
    fun observeAuthorizedUser(userId: AuthorizedUserId): Flow<AuthorizedUser?>

    suspend fun markAuthorizedUsersRead(authorizedUserIds: List<AuthorizedUserId>)

    fun observeAuthorizedUsersUnreadCount(): Flow<Int>

    suspend fun hasInvites(): Boolean

    suspend fun hasAuthorizedUsers(): Boolean

    suspend fun removeAuthorizedUser(authorizedUser: AuthorizedUser)

    /**
     * Invites are removed by their token string, while users are removed by passing the whole
     * AuthorizedUser.
     */
    suspend fun removeInvite(token: String)
}
