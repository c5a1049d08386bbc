/*
 * Launches other apps to send text: an SMS or mail compose screen addressed by URI, a plain-text
 * send to one named package, or the system share sheet. Each function builds its Intent and starts
 * it at once from the given context.
 */
package app.zentalin.common.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

fun sendMessageViaSms(context: Context, recipient: String? = null, message: String? = null) {
    // A null recipient leaves the smsto URI without an address, so the user picks one in the SMS
    // app.
    val smsIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${recipient ?: ""}"))
    smsIntent.putExtra("sms_body", message);
    context.startActivity(smsIntent)
}

fun sendMessageViaMail(context: Context, recipient: String? = null,  subject: String? = null, message: String? = null) {
    // Subject and body go both into the URI-encoded mailto query and into the standard extras
    // below; nulls become empty strings in the URI.
    val mailIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${recipient ?: ""}?subject=${Uri.encode(subject ?: "")}&body=${Uri.encode(message ?: "")}"))
    // EXTRA_EMAIL takes an array, and a null recipient gives an empty one.
    mailIntent.putExtra(Intent.EXTRA_EMAIL, listOfNotNull(recipient).toTypedArray())
    mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
    mailIntent.putExtra(Intent.EXTRA_TEXT, message)

    // The mail intent is wrapped in a chooser with no title.
    context.startActivity(Intent.createChooser(mailIntent, null))
}

/**
 * setPackage limits delivery to that one app; if no activity in that package accepts the intent,
 * startActivity throws ActivityNotFoundException.
 */
fun sendMessageViaApp(context: Context, packageName: String, message: String?) {
    val browserIntent = Intent(Intent.ACTION_SEND)
    browserIntent.setType("text/plain")
    browserIntent.putExtra(Intent.EXTRA_TEXT, message)
    browserIntent.setPackage(packageName)

    context.startActivity(browserIntent)
}

fun openShareSheet(context: Context, message: String?, title: String?) {
    val browserIntent = Intent(Intent.ACTION_SEND)
    browserIntent.setType("text/plain")
    browserIntent.putExtra(Intent.EXTRA_TEXT, message)

    // The chooser is always shown, with the given title.
    context.startActivity(Intent.createChooser(browserIntent, title))
}
