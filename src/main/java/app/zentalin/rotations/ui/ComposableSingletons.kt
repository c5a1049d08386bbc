/*
 * Keeps composable lambdas as properties of one object, so each is created once and can be passed
 * into any composable slot. The preview lambda renders the list tab content with sample data.
 */
package app.zentalin.rotations.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.common.ui.compose.PreviewData
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.theme.Theme

// Shared composable content used by the rotation list tab.
internal object ComposableSingletons {
  /**
   * contentDescription is null, so accessibility services treat the icon as decorative; it is 28
   * dp and tinted with the primary text color.
   */
  val addIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.icon_add),
        contentDescription = null,
        modifier = Modifier
            .size(28.dp),
        tint = Theme.colors.textPrimary,
    )
  }
  /**
   * The divider starts 38 dp in from the leading edge instead of spanning the full width.
   */
  val itemDivider: @Composable () -> Unit = {
    SectionCardItemDivider(
        modifier = Modifier
            .padding(start = 38.dp),
    )
  }
  /**
   * One sample rotation, one sample template and a no-op event handler, so taps do nothing; the
   * Scaffold padding is passed to the content.
   */
  val preview: @Composable () -> Unit = {
    Scaffold(containerColor = Theme.colors.backgroundSecondary) { paddingValues ->
      RotationListTabContent(
          state =
              RotationListUiState(
                  listOf(PreviewData.rotation),
                  listOf(PreviewData.Template),
                  false,
              ),
          actions = {},
          modifier = Modifier.padding(paddingValues),
      )
    }
  }
}
