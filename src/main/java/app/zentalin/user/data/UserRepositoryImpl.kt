package app.zentalin.user.data

import app.zentalin.common.data.WithTransaction
import app.zentalin.user.data.db.UserDao
import app.zentalin.user.data.mappers.toData
import app.zentalin.user.data.mappers.toDomain
import app.zentalin.user.domain.UserRepository
import app.zentalin.user.domain.models.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class UserRepositoryImpl(
    private val dao: UserDao,
    private val withTransaction: WithTransaction
) : UserRepository {

    override fun observeUser(): Flow<User?> {
        // An empty store emits null rather than being filtered out.
        return dao.observeUser().map { user ->
            user?.toDomain()
        }
    }

    override suspend fun createUser(user: User) {
        // Delete old user(s) if any
        dao.deleteAllUsers()

        // Insert new user
        val entity = user.toData(0L)
        dao.insertUser(entity)
    }

    override suspend fun getUser(): User? = withContext(Dispatchers.IO) {
        return@withContext dao.getUser()?.toDomain()
    }

    override suspend fun getUserId(): String? = withContext(Dispatchers.IO) {
        return@withContext dao.getUserId()
    }

    override suspend fun updateUser(user: User) {
        withContext(Dispatchers.IO) {
            // The read and the write share one transaction, and only the five assigned fields
            // change. If no row exists, error throws IllegalStateException.
            withTransaction {
                // Update user
                dao.getUser()?.let { oldUser ->
                    val entity = oldUser.apply {
                        firstName = user.firstName
                        lastName = user.lastName
                        username = user.username
                        country = user.country

                        hasPro = user.hasPro
                    }
                    dao.updateUser(entity)
                } ?: error("No user not found, can't update")
            }
        }
    }

    override suspend fun updateUser(
        firstName: String,
        lastName: String,
        username: String,
        country: String?,
        hasPro: Boolean
    ) {
        withContext(Dispatchers.IO) {
            withTransaction {
                // Update user
                dao.getUser()?.let { oldUser ->
                    val entity = oldUser.apply {
                        this.firstName = firstName
                        this.lastName = lastName
                        this.username = username
                        // A null country keeps the stored value, unlike the User overload, which
                        // copies user.country as it is.
                        this.country = country ?: this.country

                        this.hasPro = hasPro
                    }
                    dao.updateUser(entity)
                } ?: error("No user not found, can't update")
            }
        }
    }

    override suspend fun hasAccount(): Boolean {
        return withContext(Dispatchers.IO) {
            // An account counts as existing exactly when a user row can be read.
            dao.getUser() != null
        }
    }
}
