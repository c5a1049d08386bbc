/*
 * Carries a user's first and last name, username and pro flag.
 */
package app.zentalin.user.data.rest

data class UserResponse(
    val firstName: String,
    val lastName: String,
    val username: String,
    val hasPro: Boolean,
)
