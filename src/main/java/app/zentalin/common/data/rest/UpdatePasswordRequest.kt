/*
 * Pairs the current password with a new one; neither may be null.
 */
package app.zentalin.common.data.rest

data class UpdatePasswordRequest(
    val currentPassword: String,
    val newPassword: String,
)
