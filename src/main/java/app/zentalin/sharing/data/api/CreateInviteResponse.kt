package app.zentalin.sharing.data.api

import java.util.Date

data class CreateInviteResponse(

    val token: String,

    val inviteUrl: String,

    val downloadUrl: String,

    val tokenExpiresAt: Date,

    val accepted: List<String>,

    val readPermissions: List<String>,

    val calendarIds: List<String>,
)
