/*
 * Lists the messenger apps offered as invite share targets. Each entry pairs a label string
 * resource, an Android package name and an icon drawable, and ShareDestination.Messenger copies
 * the label and icon from the chosen entry.
 */
package app.zentalin.sharing.domain

import app.zentalin.R

/**
 * Entries keep declaration order, so moving one changes its ordinal and its place in entries.
 */
enum class MessengerApp(
    val appNameStringRes: Int,
    val packageName: String,
    val icon: Int
) {
    WhatsApp(
        R.string.share_invite_with_whatsapp,
        "com.whatsapp",
        R.drawable.appicon_whatsapp
    ),
    SnapChat(
        R.string.share_invite_with_snapchat,
        "com.snapchat.android",
        R.drawable.appicon_snapchat
    ),
    FacebookMessenger(
        R.string.share_invite_with_facebook,
        "com.facebook.orca",
        R.drawable.appicon_facebook_messenger
    ),
    Line(
        R.string.share_invite_with_line,
        "jp.naver.line.android",
        R.drawable.appicon_line
    ),
    WeChat(
        R.string.share_invite_with_wechat,
        "com.tencent.mm",
        R.drawable.appicon_wechat
    ),
    Telegram(
        R.string.share_invite_with_telegram,
        "org.telegram.messenger",
        R.drawable.appicon_telegram
    ),
    Signal(
        R.string.share_invite_with_signal,
        "org.thoughtcrime.securesms",
        R.drawable.appicon_signal
    ),
    KakaoTalk(
        R.string.share_invite_with_kakaotalk,
        "com.kakao.talk",
        R.drawable.appicon_kakaotalk
    )
}
