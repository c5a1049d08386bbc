package app.zentalin.shared.data.rest

/**
 * direction and origin are int codes, decoded by fromValue in the mappers.
 */
data class NotificationJson(
    val uuid: String,
    val direction: Int, // value of NotificationDirection
    val origin: Int, // value of NotificationOrigin
    val offset: Double,
)
