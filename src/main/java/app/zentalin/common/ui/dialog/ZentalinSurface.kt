/*
 * Lays out a screen with an optional header above the content and an optional footer pinned to the
 * bottom. With a footer, all three slots are layered in one Box: the content box is padded by the
 * header and footer height resources so it sits between them, and the whole area avoids the status
 * bar and keyboard. Without a footer, header and content stack in a Column that also avoids the
 * navigation bar. The Surface color depends only on whether a header is given.
 */
package app.zentalin.common.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import app.zentalin.R
import app.zentalin.common.ui.theme.Theme

@Composable
fun ZentalinSurface(
    modifier: Modifier = Modifier,
    header: @Composable (() -> Unit)? = null,
    footer: @Composable (() -> Unit)? = null,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = modifier,
        color = if (header != null)
            Theme.colors.backgroundHeaderFooter else
            Theme.colors.backgroundSecondary
    ) {
        // Header and footer are never measured here; content stays clear of them only through the
        // fixed header_view_height and footer_view_height resources, so those composables must fit
        // within these heights.
        if (footer != null) {
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .imePadding()
                        .background(Theme.colors.backgroundHeaderFooter),
                contentAlignment = Alignment.TopStart,
            ) {
                if (header != null) {
                    header.invoke()
                    // Box stacks its children, so the header draws at TopStart and this content
                    // box is pushed down by the header height rather than placed after it.
                    Box(
                        modifier =
                            Modifier
                                .align(Alignment.TopCenter)
                                .padding(
                                    top = dimensionResource(id = R.dimen.header_view_height),
                                    bottom = dimensionResource(id = R.dimen.footer_view_height),
                                )
                                .background(Theme.colors.backgroundSecondary),
                    ) {
                        content.invoke()
                    }
                } else {
                    // With no header, content starts at the top of the padded area and reserves
                    // only the footer height at the bottom.
                    Box(
                        modifier =
                            Modifier
                                .align(Alignment.TopCenter)
                                .padding(
                                    bottom = dimensionResource(id = R.dimen.footer_view_height),
                                )
                                .background(Theme.colors.backgroundSecondary),
                    ) {
                        content.invoke()
                    }
                }
                // Declared last, so the footer draws above the content at the bottom edge; this
                // branch applies no navigation bar padding.
                Box(
                    modifier =
                        Modifier
                            .align(alignment = Alignment.BottomCenter),
                ) {
                    footer.invoke()
                }
            }
        } else {
            // Status bar padding sits on the outer box and navigation bar padding on the inner
            // one, so the secondary background also fills the area behind the navigation bar.
            Box(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .statusBarsPadding()
                        .background(Theme.colors.backgroundSecondary),
                contentAlignment = Alignment.TopStart,
            ) {
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .navigationBarsPadding(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Column(
                        modifier = Modifier.imePadding(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Here the header takes its own height in the Column, so no header
                        // dimension is reserved.
                        header?.invoke()
                        content()
                    }
                }
            }
        }
    }
}
