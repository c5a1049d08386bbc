/*
 * Room DAO over the `owner_user` table. Its one-shot `suspend` queries read, insert, delete and
 * recolour rows. Its `Flow` queries re-emit whenever Room invalidates the tables they read, so
 * observers see later inserts, deletes and colour updates without querying again.
 */
package app.zentalin.calendar.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import app.zentalin.calendar.domain.models.OwnerUserId
import app.zentalin.sharing.data.db.OwnerUserTable
import app.zentalin.sharing.data.db.OwnerUserTableWithCalendarTables
import kotlinx.coroutines.flow.Flow

@Dao
interface OwnerUserDao {

	@Query("SELECT * FROM owner_user")
	suspend fun findAll(): List<OwnerUserTable>

	/**
	 * Returns the same rows as `findAll`, but sorted ascending by `ownerUserId`, so the order is
	 * stable between calls.
	 */
	@Query("SELECT * FROM owner_user ORDER BY ownerUserId ASC")
	suspend fun getOwnerUsers(): List<OwnerUserTable>

	/**
	 * Each emission holds every owner row together with its related calendars, as mapped by
	 * `OwnerUserTableWithCalendarTables`.
	 */
	@Query("SELECT * FROM owner_user")
	fun observeOwnerUsersWithCalendars(): Flow<List<OwnerUserTableWithCalendarTables>>

	@Query("SELECT * FROM owner_user WHERE ownerUserId = :ownerUserId")
	fun observeOwnerWithCalendars(ownerUserId: OwnerUserId): Flow<OwnerUserTableWithCalendarTables?>

	@Query(
		"""
        SELECT DISTINCT
           ownerUserId 
        FROM 
          calendar
        WHERE
          ownerUserId IS NOT NULL AND selected = 1 """
	)
	fun observeSelectedOwnerUserIds(): Flow<List<OwnerUserId>>

	@Insert
	suspend fun insertAll(ownerUsers: List<OwnerUserTable>): List<Long>

	@Query("DELETE FROM owner_user")
	suspend fun deleteAll()

	@Query("DELETE FROM owner_user WHERE ownerUserId = :ownerUserId")
	suspend fun deleteOwnerUser(ownerUserId: OwnerUserId)

	/**
	 * An `ownerUserId` that matches no row updates nothing and does not throw.
	 */
	@Query("UPDATE owner_user SET color = :color WHERE ownerUserId = :ownerUserId")
	suspend fun updateColor(ownerUserId: OwnerUserId, color: String)
}
