/*
 * Pairs a typed user id with first and last names, an unread flag, integer read permissions and
 * calendar id strings.
 */
package app.zentalin.sharing.domain.models

data class AuthorizedUser(
    val userId: AuthorizedUserId,
    val firstName: String,
    val lastName: String,
    val unread: Boolean,
    val readPermissions: List<Int>,
    val calendarIds: List<String>
)
