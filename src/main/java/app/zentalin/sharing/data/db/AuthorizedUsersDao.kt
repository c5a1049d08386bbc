/*
 * Room data access for the authorized_user table. The Flow queries emit again whenever the table
 * changes, and the suspend functions write, delete and count rows. Marking users read clears the
 * unread flag that observeUnreadAuthorizedUsers filters on, so those users drop out of its emitted
 * list.
 */
package app.zentalin.sharing.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.zentalin.sharing.domain.models.AuthorizedUserId
import kotlinx.coroutines.flow.Flow

@Dao
interface AuthorizedUsersDao {
    @Query("SELECT * FROM authorized_user WHERE userId = :userId")
    fun observeAuthorizedUser(userId: AuthorizedUserId): Flow<AuthorizedUserTable?>

    @Query("SELECT * FROM authorized_user WHERE unread = 1")
    fun observeUnreadAuthorizedUsers(): Flow<List<AuthorizedUserTable>>

    @Query("SELECT * FROM authorized_user")
    fun observeAuthorizedUsers(): Flow<List<AuthorizedUserTable>>

    /**
     * REPLACE overwrites any existing row whose key collides with an inserted user.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(users: List<AuthorizedUserTable>)

    @Query("UPDATE authorized_user SET unread = 0 WHERE userId IN (:authorizedUserIds)")
    suspend fun markAuthorizedUsersRead(authorizedUserIds: List<AuthorizedUserId>)

    @Query("DELETE FROM authorized_user WHERE userId = :userId")
    suspend fun removeAuthorizedUser(userId: AuthorizedUserId)

    @Query("DELETE FROM authorized_user")
    suspend fun deleteAll()

    @Query("SELECT COUNT(*) FROM authorized_user")
    suspend fun countAuthorizedUsers(): Int
}
