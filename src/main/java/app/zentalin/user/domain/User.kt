/*
 * Domain user whose names and country are non-null, defaulting to empty.
 */
package app.zentalin.user.domain

data class User(
    val userId: String,
    val username: String,
    val firstName: String,
    val lastName: String,
    val country: String,
    val hasPro: Boolean,
)
