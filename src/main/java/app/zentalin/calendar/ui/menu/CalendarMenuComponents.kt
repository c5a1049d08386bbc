/*
 * Draws two Compose building blocks for a calendar menu: a rounded, optionally clickable item row
 * and a section header that ends in a divider. The row lays out a start gap, an optional leading
 * icon, a title-and-subtitle column, an optional trailing icon and an end gap, and is at least
 * ItemHeight tall. The header stacks a title row with optional trailing content, an optional
 * subtitle and a LineView. Both take their spacing, colors and text styles from Theme.
 */
package app.zentalin.calendar.ui.menu

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.zentalin.cloud.ui.userProfile.LineView
import app.zentalin.common.ui.theme.Theme

/**
 * This is a minimum only, so a row with a subtitle can grow taller than this.
 */
private val ItemHeight = 42.dp

@Composable
fun CalendarMenuItem(
  modifier: Modifier = Modifier,
  title: String,
  onClick: (() -> Unit)? = null,
  subtitle: String? = null,
  leadingIcon: (@Composable () -> Unit)? = null,
  trailingIcon: (@Composable () -> Unit)? = null,
  selected: Boolean = false,
  startPadding: Dp = Theme.dimens.mediumContentPadding,
  endPadding: Dp = Theme.dimens.mediumContentPadding,
) {
  // Clipping comes before clickable so the press ripple follows the rounded shape. With a null
  // onClick the row is not clickable and a remembered no-op lambda fills the required parameter.
  // Role.Button is what accessibility services announce.
  Row(
    modifier = modifier
      .clip(RoundedCornerShape(22.dp))
      .clickable(enabled = onClick != null, role = Role.Button, onClick = onClick ?: remember { {} })
      .fillMaxWidth()
      .heightIn(min = ItemHeight),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // The start and end gaps are Spacers inside the clipped, clickable row, so the ripple and the
    // touch area cover them too.
    Spacer(Modifier.width(startPadding))

    if (leadingIcon != null) {
      // The fixed 18 dp slot keeps titles lined up across rows that have leading icons, whatever
      // each icon's own width.
      Box(Modifier.width(18.dp), contentAlignment = Alignment.TopStart) {
        leadingIcon()
      }

      Spacer(Modifier.width(Theme.dimens.contentPadding))
    }

    // With weight(1f) the column takes the width left over after the gaps and icons, so a long
    // title ellipsizes instead of pushing the trailing icon out of the row.
    Column(
      modifier = Modifier.weight(1f),
      verticalArrangement = Arrangement.Top,
      horizontalAlignment = Alignment.Start,
    ) {

      // Only a selected title shrinks to fit; an unselected title stays at the normal size and is
      // cut with an ellipsis.
      if (selected) {
        val color = Theme.colors.textPrimary
        val textStyle = Theme.types.normal

        // Keying remember on color makes a new ColorProducer only when the theme's primary text
        // color changes.
        val colorProducer = remember(color) { ColorProducer { color } }

        // Shrinks the title between the small and normal font sizes so it fits on one line
        BasicText(
          text = title,
          style = textStyle,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          color = colorProducer,
          autoSize = TextAutoSize.StepBased(
            minFontSize = Theme.types.small.fontSize,
            maxFontSize = Theme.types.normal.fontSize,
          )
        )
      } else {
        Text(
          text = title,
          color = Theme.colors.textPrimary,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = Theme.types.normal
        )
      }

      if (subtitle != null) {
        Text(
          text = subtitle,
          color = Theme.colors.textSecondary,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
          style = Theme.types.small
        )
      }
    }

    // The small gap is added only together with a trailing icon, so rows without one keep the full
    // end padding.
    if (trailingIcon != null) {
      Spacer(Modifier.width(Theme.dimens.tinyContentPadding))

      trailingIcon()
    }

    Spacer(Modifier.width(endPadding))
  }
}

@Composable
fun CalendarMenuSectionHeader(
  title: String,
  subtitle: String? = null,
  modifier: Modifier = Modifier,
  trailingContent: (@Composable () -> Unit)? = null,
) {
  // The caller's modifier comes before the 30 dp top padding, so any size or background it sets
  // also covers that gap.
  Column(
    modifier
      .padding(top = 30.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    Row(
      verticalAlignment = Alignment.CenterVertically
    ) {
      // With weight(1f) the title pushes any trailing content to the end. Because the title's
      // bottom padding is part of its height, the centered trailing content lines up with the
      // padded title box rather than with the text alone.
      Text(
        text = title,
        modifier = Modifier
          .padding(horizontal = Theme.dimens.mediumContentPadding)
          .padding(bottom = 8.dp)
          .weight(1f),
        color = Theme.colors.textPrimary,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = Theme.types.title
      )

      if (trailingContent != null) {
        trailingContent()
      }
    }

    if (subtitle != null) {
      // Unlike the item subtitle, this one has no maxLines, so it wraps onto as many lines as it
      // needs.
      Text(
        text = subtitle,
        modifier = Modifier
          .padding(horizontal = Theme.dimens.mediumContentPadding)
          .padding(top = 2.dp),
        color = Theme.colors.textGray,
        style = Theme.types.detail
      )
    }

    // The divider uses the same horizontal inset as the texts above it and adds 8 dp below before
    // the next content.
    LineView(
      modifier = Modifier
        .padding(horizontal = Theme.dimens.mediumContentPadding)
        .padding(bottom = 8.dp)
    )
  }
}
