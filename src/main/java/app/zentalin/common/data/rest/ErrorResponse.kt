/*
 * Holds an error code and message, both non-null strings.
 */
package app.zentalin.common.data.rest

data class ErrorResponse (
    val code: String,
    val message: String
)
