/*
 * Pairs a username with a password; neither field accepts null.
 */
package app.zentalin.common.data.rest

data class UpdateUsernameRequest(
    val username: String,
    val password: String,
)
