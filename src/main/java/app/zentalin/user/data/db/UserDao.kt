package app.zentalin.user.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

/**
 * The user table holds at most the one signed-in user: createUser deletes all rows before it
 * inserts, so every read takes the first row.
 */
@Dao
interface UserDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(userTable: UserTable)

    @Update
    suspend fun updateUser(userTable: UserTable)

    @Query("DELETE FROM user")
    suspend fun deleteAllUsers()

    @Query("SELECT * FROM user LIMIT 1")
    fun observeUser(): Flow<UserTable?>

    @Query("SELECT * FROM user LIMIT 1")
    suspend fun getUser(): UserTable?

    @Query("SELECT userId FROM user LIMIT 1")
    suspend fun getUserId(): String?
}
