package app.zentalin.sharing.data.api

/**
 * Corpo de requisição para encerrar um convite.
 */
data class StopInviteRequest(
    val token: String,
)
