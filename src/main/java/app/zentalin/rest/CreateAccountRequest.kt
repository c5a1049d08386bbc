/*
 * Body of the account-creation request, with the new user's credentials, name and locale.
 */
package app.zentalin.rest

data class CreateAccountRequest(
    val username: String,
    val password: String,
    val firstName: String,
    val lastName: String,
    val locale: String
)
