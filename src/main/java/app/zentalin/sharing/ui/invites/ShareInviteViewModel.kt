/*
 * Turns an invite into a share message and sends it to the destination the UI picks. handleUiEvent
 * is the only public entry point. It passes the chosen destination and the caller's Context to
 * sendInviteViaApp. That method builds the text once from the invite's two URLs, then routes it to
 * mail, SMS, the system share sheet or one messenger package. Message strings come from the
 * Resources captured at construction, while the error toast reads its string through the event's
 * Context.
 */
package app.zentalin.sharing.ui.invites

import android.content.Context
import android.content.res.Resources
import android.widget.Toast
import androidx.lifecycle.ViewModel
import app.zentalin.R
import app.zentalin.common.utils.openShareSheet
import app.zentalin.common.utils.sendMessageViaApp
import app.zentalin.common.utils.sendMessageViaMail
import app.zentalin.common.utils.sendMessageViaSms
import app.zentalin.main.di.AppModule
import app.zentalin.sharing.domain.ShareDestination
import app.zentalin.sharing.domain.models.Invite

class ShareInviteViewModel(
    private val invite: Invite,
    private val resources: Resources,
) : ViewModel() {
    /**
     * The Context travels with each event and is never stored, so the ViewModel holds no reference
     * to it between calls.
     */
    fun handleUiEvent(event: ShareInviteUiEvent) {
        when (event) {
            is ShareInviteUiEvent.ShareViaDestination -> {
                sendInviteViaApp(destination = event.destination, context = event.context)
            }
        }
    }

    /**
     * The result is a title, then two numbered steps that each have a "👉" link line, then a
     * closing limited-time note, with blank lines between blocks, for example "Title\n\n1.
     * Download…\n👉 dlUrl\n\n2. Join…\n👉 inviteUrl\n\nLimited…".
     */
    private fun buildShareMessage(
        dlUrl: String,
        inviteUrl: String,
    ): String {
        val appName = resources.getString(R.string.share_invite_message_title)
        val downloadAppMsg =
            "1. ${resources.getString(R.string.share_invite_message_download_zentalin)}"
        val downloadAppUrlMsg = "👉 $dlUrl"
        val joinMsg = "2. ${resources.getString(R.string.share_invite_message_join)}"
        val inviteUrlMsg = "👉 $inviteUrl"
        val timeLimitMsg = resources.getString(R.string.share_invite_message_limited_time)
        return "$appName" +
                "\n\n$downloadAppMsg" +
                "\n$downloadAppUrlMsg" +
                "\n\n$joinMsg" +
                "\n$inviteUrlMsg" +
                "\n\n$timeLimitMsg"
    }

    private fun sendInviteViaApp(
        destination: ShareDestination,
        context: Context,
    ) {
        // The message is built before the branch, so every destination sends the same text.
        val inviteMessage = buildShareMessage(invite.downloadUrl, invite.inviteUrl)
        when (destination) {
            // Each branch wraps its own send in try/catch, so any exception from a helper ends as
            // a short cloud_error toast and is not rethrown to the UI.
            ShareDestination.Gmail -> {
                try {
                    val mailSubject = resources.getString(R.string.share_invite_mail_subject)
                    sendMessageViaMail(
                        context = context,
                        subject = mailSubject,
                        message = inviteMessage,
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.cloud_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            ShareDestination.Messages -> {
                try {
                    sendMessageViaSms(
                        context = context,
                        message = inviteMessage,
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.cloud_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // The share-sheet branch is the only one that passes a chooser title.
            ShareDestination.Others -> {
                try {
                    openShareSheet(
                        context = context,
                        message = inviteMessage,
                        title = resources.getString(R.string.invites_list_share_my_calendar),
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.cloud_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            is ShareDestination.Messenger -> {
                // Messenger is the only destination that carries data, and the invite goes to the
                // package name of its app.
                try {
                    sendMessageViaApp(
                        context = context,
                        packageName = destination.app.packageName,
                        message = inviteMessage,
                    )
                } catch (e: Exception) {
                    Toast.makeText(
                        context,
                        context.getString(R.string.cloud_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * Resources are taken from the AppModule's context, not from the caller, so the message text
     * resolves against that context's configuration.
     */
    object Factory {
        fun create(
            appModule: AppModule,
            invite: Invite,
        ): ShareInviteViewModel {
            return ShareInviteViewModel(
                invite = invite,
                resources = appModule.context.resources,
            )
        }
    }
}
