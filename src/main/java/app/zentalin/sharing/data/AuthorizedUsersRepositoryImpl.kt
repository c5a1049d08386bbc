/*
 * Bridges the sharing domain to local database tables: reads are exposed as flows that map stored
 * rows to domain models, and writes run on the IO dispatcher. The authorized-user list and unread
 * count are combined with the flow of non-deleted own calendars, so a change from either source
 * re-emits a freshly filtered result. Bulk updates replace a whole table inside a transaction
 * block, while single removals and read-marking go straight to the DAOs.
 */
package app.zentalin.sharing.data

import app.zentalin.calendar.data.db.OwnCalendarDao
import app.zentalin.calendar.domain.CalendarId
import app.zentalin.common.data.WithTransaction
import app.zentalin.sharing.data.db.AuthorizedUsersDao
import app.zentalin.sharing.data.db.InvitesDao
import app.zentalin.sharing.domain.AuthorizedUsersRepository
import app.zentalin.sharing.domain.models.AuthorizedUser
import app.zentalin.sharing.domain.models.AuthorizedUserId
import app.zentalin.sharing.domain.models.Invite
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class AuthorizedUsersRepositoryImpl(
    private val ownCalendarDao: OwnCalendarDao,
    private val invitesDao: InvitesDao,
    private val authorizedUsersDao: AuthorizedUsersDao,
    private val withTransaction: WithTransaction,
) : AuthorizedUsersRepository {

    // Keeps only users that are authorized for at least one calendar that still exists
    private fun filterForExistingCalendars(
        authorizedUsers: List<AuthorizedUser>,
        existingCalendars: List<CalendarId>
    ): List<AuthorizedUser> {
        // A user is kept if any one of their calendar ids still exists; e.g. ids [A, B] with
        // existing [B] keeps the user, while ids [A] with existing [B] drops it.
        return authorizedUsers.filter { authorizedUser ->
            authorizedUser.calendarIds.any { it in existingCalendars }
        }
    }

    override fun observeAuthorizedUsers(): Flow<List<AuthorizedUser>> {
        // combine waits until both sources have emitted once, then recomputes the filtered list
        // each time either source emits.
        return combine(
            ownCalendarDao.observeCalendarsNotDeleted(),
            authorizedUsersDao.observeAuthorizedUsers()
        ) { calendars, users ->
            val authorizedUsers = users.map { it.toDomain() }
            val calendarIds = calendars.map { it.calendarId }
            return@combine filterForExistingCalendars(authorizedUsers, calendarIds)
        }
    }

    override fun observeAuthorizedUsersUnreadCount(): Flow<Int> {
        return combine(
            ownCalendarDao.observeCalendarsNotDeleted(),
            authorizedUsersDao.observeUnreadAuthorizedUsers()
        ) { calendars, users ->
            val authorizedUsers = users.map { it.toDomain() }
            val calendarIds = calendars.map { it.calendarId }
            // Only unread users tied to at least one non-deleted calendar are counted, so an
            // unread user whose calendars are all deleted adds nothing.
            return@combine filterForExistingCalendars(authorizedUsers, calendarIds).size
        }
    }

    override fun observeAuthorizedUser(userId: AuthorizedUserId): Flow<AuthorizedUser?> {
        return authorizedUsersDao.observeAuthorizedUser(userId)
            .map {
                it?.toDomain()
            }
    }

    override suspend fun hasAuthorizedUsers(): Boolean =
        withContext(Dispatchers.IO) {
            authorizedUsersDao.countAuthorizedUsers() > 0
        }

    override suspend fun hasInvites(): Boolean =
        withContext(Dispatchers.IO) {
            invitesDao.countInvites() > 0
        }

    override fun observeActiveInvites(): Flow<List<Invite>> {
        return invitesDao.observeActiveInvites()
            .map { it.map { row -> row.toDomain() } }
    }

    override suspend fun updateAuthorizedUsers(users: List<AuthorizedUser>) {
        withContext(Dispatchers.IO) {
            // Delete and insert share one transaction block, so the table ends up holding exactly
            // the given list; an empty list leaves it empty.
            withTransaction {
                authorizedUsersDao.deleteAll()
                authorizedUsersDao.insertAll(users.map {
                    it.toTable(0L)
                })
            }
        }
    }

    override suspend fun markAuthorizedUsersRead(authorizedUserIds: List<AuthorizedUserId>) {
        withContext(Dispatchers.IO) {
            authorizedUsersDao.markAuthorizedUsersRead(authorizedUserIds)
        }
    }

    override suspend fun updateActiveInvites(invites: List<Invite>) {
        withContext(Dispatchers.IO) {
            withTransaction {
                // Same replace-all pattern as for users: any invite not in the new list is gone
                // afterwards.
                invitesDao.deleteAll()
                invitesDao.insertAll(invites.map { invite ->
                    invite.toTable(0L)
                })
            }
        }
    }

    override suspend fun removeInvite(token: String) {
        withContext(Dispatchers.IO) {
            // Only the invite matching this token is deleted; other invites are left as they are.
            invitesDao.delete(token)
        }
    }

    override suspend fun removeAuthorizedUser(authorizedUser: AuthorizedUser) {
        withContext(Dispatchers.IO) {
            // Only the user's id is passed to the DAO, so the other fields of the given user play
            // no part in the removal.
            authorizedUsersDao.removeAuthorizedUser(authorizedUser.userId)
        }
    }
}
