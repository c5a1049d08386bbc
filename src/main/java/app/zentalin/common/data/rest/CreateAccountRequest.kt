/*
 * Carries the fields for creating an account; only the four default calendar names and colours may
 * be null.
 */
package app.zentalin.common.data.rest

data class CreateAccountRequest (
    val username: String,
    val password: String,
    val firstName: String,
    val lastName: String,
    val locale: String,
    val defaultJobCalendarName: String?,
    val defaultJobCalendarColor: String?,
    val defaultEventCalendarName: String?,
    val defaultEventCalendarColor: String?
)
