/*
 * Holds the composable lambdas for a sample section-card list. previewSurface wraps previewList in
 * a Surface, and previewList fills a padded LazyColumn with one headline item and then calls
 * sectionCardItems to render three fixed titles through sectionItem.
 */
package app.zentalin.common.ui.compose

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.zentalin.common.ui.theme.Theme

internal object ComposableSingletonsLazySectionCardKt {
  private val sectionHeadline: @Composable LazyItemScope.() -> Unit = {
    SectionCardHeadline("headline")
  }

  /**
   * Each string from the list becomes the title, and every row gets the same fixed subtitle.
   */
  private val sectionItem: @Composable (String) -> Unit = { it: String ->
    SectionCardItem(
      text = it,
      subtitle = "Some subtitle"
    )
  }

  internal val itemDivider: @Composable () -> Unit = { SectionCardItemDivider() }

  // Preview content: a surface holding the sample list below
  private val previewSurface: @Composable () -> Unit = {
    Surface(
      content = previewList
    )
  }

  private val previewList: @Composable () -> Unit = {
    LazyColumn(
      contentPadding = PaddingValues(Theme.dimens.contentPadding)
    ) {
      item(content = sectionHeadline)
      // The headline is added first, so it always sits above the three rows.
      sectionCardItems(
        listOf("First", "Second", "Third"),
        modifier = Modifier.fillMaxWidth(),
        itemContent = sectionItem
      )
    }
  }
}
