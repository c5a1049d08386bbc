/*
 * Room access to stored invites: an observed list of unexpired ones, bulk upsert, count and
 * deletes.
 */
package app.zentalin.sharing.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface InvitesDao {
    /**
     * tokenExpiresAt is compared in epoch milliseconds, while SQLite's strftime('%s') yields
     * seconds, hence the factor 1000.
     */
    @Query("SELECT * FROM invite WHERE tokenExpiresAt >= strftime('%s', 'now') * 1000")
    fun observeActiveInvites(): Flow<List<InviteTable>>

    /**
     * A row whose primary key already exists is replaced.
     */
    @Insert(entity = InviteTable::class, onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAll(invites: List<InviteTable>)

    @Query("SELECT COUNT(*) FROM invite")
    suspend fun countInvites(): Int

    @Query("DELETE FROM invite WHERE token = :token")
    suspend fun delete(token: String)

    @Query("DELETE FROM invite")
    suspend fun deleteAll()
}
