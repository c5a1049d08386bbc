/*
 * Abstracts storage of the current user through a Flow to observe changes, suspend reads that may
 * yield null, and creation plus updates by whole User or by individual fields.
 */
package app.zentalin.user.domain

import app.zentalin.user.domain.models.User
import kotlinx.coroutines.flow.Flow

interface UserRepository {

    fun observeUser(): Flow<User?>

    suspend fun getUser(): User?
    suspend fun getUserId(): String?

    suspend fun hasAccount(): Boolean

    suspend fun createUser(user: User)
    suspend fun updateUser(user: User)
    suspend fun updateUser(
        firstName: String,
        lastName: String,
        username: String,
        country: String?,
        hasPro: Boolean
    )
}
