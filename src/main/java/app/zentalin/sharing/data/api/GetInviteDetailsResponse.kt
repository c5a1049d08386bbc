package app.zentalin.sharing.data.api

/**
 * Invite details as returned by the server, copied field for field into InviteDetails.
 */
data class GetInviteDetailsResponse(
    val name: String,

    val initials: String,
)
