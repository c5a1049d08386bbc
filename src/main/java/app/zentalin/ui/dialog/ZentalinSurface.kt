/*
 * Lays out a full-screen surface with an optional header and footer around the content, and picks
 * one of two layouts by whether a footer is passed. With a footer, all parts are stacked in one
 * Box, and the content is kept clear of the header and footer by fixed dimension resources.
 * Without one, the header and content flow in a Column.
 */
package app.zentalin.ui.dialog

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
import app.zentalin.ui.theme.Theme

/**
 * The surface colour shows through the inset strips that the inner boxes pad away, so those strips
 * take the header colour only when a header is passed.
 */
@Composable
fun ZentalinSurface(
  modifier: Modifier = Modifier,
  headerView: @Composable (() -> Unit)? = null,
  footerView: @Composable (() -> Unit)? = null,
  content: @Composable () -> Unit
) = Surface(
  modifier = modifier,
  color = if (headerView != null) Theme.colors.backgroundHeaderFooter
  else Theme.colors.backgroundSecondary
) {
  if (footerView != null) {
    // The insets are padded before the background, so the bottom-aligned footer sits above the
    // navigation bar and the keyboard.
    Box(
      modifier = Modifier
        .fillMaxSize()
        .statusBarsPadding()
        .navigationBarsPadding()
        .imePadding()
        .background(Theme.colors.backgroundHeaderFooter)
    ) {
      if (headerView != null) {
        // The content is offset by the fixed header_view_height resource, not by the header's
        // measured height.
        headerView()
        // Content sits between the header and the footer
        Box(
          modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(
              top = dimensionResource(R.dimen.header_view_height),
              bottom = dimensionResource(R.dimen.footer_view_height)
            )
            .background(Theme.colors.backgroundSecondary)
        ) {
          content()
        }
      } else {
        Box(
          modifier = Modifier
            .align(Alignment.TopCenter)
            .padding(bottom = dimensionResource(R.dimen.footer_view_height))
            .background(Theme.colors.backgroundSecondary)
        ) {
          content()
        }
      }
      // The footer is drawn last, so it lies on top of the content where they overlap.
      Box(modifier = Modifier.align(Alignment.BottomCenter)) { footerView() }
    }
  } else {
    // Without a footer, no fixed heights are used, and the header takes its own height in the
    // Column.
    Box(
      modifier = Modifier
        .fillMaxSize()
        .statusBarsPadding()
        .background(Theme.colors.backgroundSecondary)
    ) {
      Box(
        modifier = Modifier
          .fillMaxSize()
          .navigationBarsPadding()
      ) {
        // The keyboard padding is applied inside the navigation bar padding.
        Column(
          modifier = Modifier.imePadding(),
          verticalArrangement = Arrangement.Top,
          horizontalAlignment = Alignment.Start
        ) {
          if (headerView != null) headerView()
          content()
        }
      }
    }
  }
}
