/*
 * Stored user row; id and userId are fixed, the other fields are mutable.
 */
package app.zentalin.user.data.db

data class UserTable(
    val id: Long,
    val userId: String,
    var username: String,
    var firstName: String?,
    var lastName: String?,
    var country: String?,
    var hasPro: Boolean
)
