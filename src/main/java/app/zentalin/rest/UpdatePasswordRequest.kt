/*
 * Pairs the current password with a new one in an immutable value class.
 */
package app.zentalin.rest

data class UpdatePasswordRequest(
    val currentPassword: String,
    val newPassword: String,
)
