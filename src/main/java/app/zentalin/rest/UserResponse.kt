/*
 * Holds first name, last name, username and a hasPro flag, none nullable.
 */
package app.zentalin.rest

data class UserResponse(
    val firstName: String,
    val lastName: String,
    val username: String,
    val hasPro: Boolean,
)
