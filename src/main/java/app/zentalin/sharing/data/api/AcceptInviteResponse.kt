package app.zentalin.sharing.data.api

// Api response
data class AcceptInviteResponse (
    val ownerUserId: String,
)
