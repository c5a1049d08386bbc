/*
 * Describes a user by id, username, names, country and pro flag.
 */
package app.zentalin.user.domain.models

data class User(
    val userId: String,
    val username: String,
    val firstName: String,
    val lastName: String,
    val country: String,
    val hasPro: Boolean,
)
