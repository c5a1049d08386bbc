/*
 * Turns plain text into an `AnnotatedString` where each hyperlink label found in the text becomes
 * an underlined URL link that opens through the platform URI handler. The result is remembered
 * against the text and the link list.
 */
package app.zentalin.common.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle

import app.zentalin.common.domain.Hyperlink

@Composable
fun rememberAnnotatedStringWith(s: String, list: List<Hyperlink>) : AnnotatedString {
    val linkHandler = LocalUriHandler.current
    return remember(s, list) {
        buildAnnotatedString {
            var index = 0
            list.forEach { hyperlink ->
                val urlStartIndex = s.indexOf(hyperlink.label, index)
                // Only this hyperlink is skipped, and `index` is unchanged.
                if (urlStartIndex == -1) return@forEach
                append(s.substring(index, urlStartIndex))

                withLink(
                    LinkAnnotation.Url(
                        url = hyperlink.url,
                        linkInteractionListener = { linkHandler.openUri(hyperlink.url) }
                    )
                ) {
                    withStyle(style = SpanStyle(textDecoration = TextDecoration.Underline)) {
                        append(hyperlink.label)
                    }
                }
                index = urlStartIndex + hyperlink.label.length
            }
            // Appends whatever follows the last matched label; with an empty list the whole string
            // is appended unstyled.
            append(s.substring(index))
        }
    }
}
