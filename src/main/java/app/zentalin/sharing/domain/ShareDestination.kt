/*
 * Models where an invite can be shared: a Messenger wrapper around MessengerApp plus fixed
 * Messages, Gmail and Others targets, each exposing a label and an icon resource. Because the
 * interface is sealed, a when over it can be exhaustive.
 */
package app.zentalin.sharing.domain

import app.zentalin.R

sealed interface ShareDestination {
    data class Messenger(val app: MessengerApp) : ShareDestination {
        override val labelRes: Int = app.appNameStringRes
        override val iconRes: Int = app.icon
    }

    data object Messages : ShareDestination {
        override val labelRes: Int = R.string.share_invite_with_messages
        override val iconRes: Int = R.drawable.appicon_samsung_messanger
    }

    data object Gmail : ShareDestination {
        override val labelRes: Int = R.string.share_invite_with_mail
        override val iconRes: Int = R.drawable.appicon_gmail
    }

    data object Others : ShareDestination {
        override val labelRes: Int = R.string.share_invite_others
        override val iconRes: Int = R.drawable.appicon_share
    }

    val labelRes: Int
    val iconRes: Int
}
