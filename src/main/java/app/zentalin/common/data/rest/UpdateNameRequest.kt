/*
 * Carries nullable first and last names in an immutable data class.
 */
package app.zentalin.common.data.rest

data class UpdateNameRequest(
    val firstName: String?,
    val lastName: String?,
)
