/*
 * Turns plain text and a list of Hyperlink label/url pairs into a remembered AnnotatedString in
 * which each matched label is underlined and clickable, opening its url through the platform URI
 * handler.
 */
package app.zentalin.ui.components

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
internal fun rememberAnnotatedStringWith(
    text: String,
    links: List<Hyperlink>,
): AnnotatedString {
    // The handler is read here in composable scope because the remember block below cannot read
    // composition locals.
    val uriHandler = LocalUriHandler.current

    // Rebuilt only when text or links change; otherwise the same AnnotatedString is returned
    // across recompositions.
    return remember(text, links) {
        buildAnnotatedString {
            var startIndex = 0
            links.forEach { link ->
                val linkIndex = text.indexOf(link.label, startIndex)
                // A label that is not found is skipped and adds no text.
                if (linkIndex != -1) {
                    append(text.substring(startIndex, linkIndex))

                    withLink(
                        link = LinkAnnotation.Url(
                            url = link.url,
                        ) {
                            uriHandler.openUri(link.url)
                        }
                    ) {
                        withStyle(
                            SpanStyle(textDecoration = TextDecoration.Underline)
                        ) {
                            append(link.label)
                        }
                    }

                    // For "Terms" found at 5, the next search starts at 10.
                    startIndex = linkIndex + link.label.length
                }
            }
            // Appends the tail after the last match, or the whole text when nothing matched.
            append(text.substring(startIndex))
        }
    }
}
