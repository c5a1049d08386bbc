/*
 * Renders a template's title and icon as an editable card, sending every change out through
 * onUiEvent as an EditTemplateUiEvent instead of changing the template itself. When auto-show is
 * requested, it first highlights the title row and then opens the title sheet after short delays.
 * The highlight is a synthetic press fed into the title row's interaction source. Tapping the icon
 * row toggles an expandable picker whose callbacks change the icon and color, launch the icon
 * keyboard activity, or ask the legacy card bridge for a color keyboard.
 */
package app.zentalin.templates.ui.edit.components

import androidx.activity.compose.LocalActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.center
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toOffset
import androidx.compose.ui.viewinterop.AndroidView
import app.zentalin.R
import app.zentalin.common.ui.components.FontIconName
import app.zentalin.common.ui.components.SectionCardEditItem
import app.zentalin.common.ui.compose.Expandable
import app.zentalin.common.ui.compose.SectionCard
import app.zentalin.common.ui.compose.SectionCardItemDivider
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.interop.ShowLegacyCardRequest
import app.zentalin.common.ui.keyboard.IconTextKeyboardActivity
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.view.PointView
import app.zentalin.templates.domain.Template
import app.zentalin.templates.ui.edit.EditTemplateUiEvent
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.milliseconds

@Composable
fun TitleIconCard(
  template: Template,
  autoShowKeyboard: Boolean,
  highlightTitleRow: Boolean,
  onUiEvent: (EditTemplateUiEvent) -> Unit,
  modifier: Modifier = Modifier
) {
  val context = LocalContext.current
  val inEditMode = LocalInspectionMode.current
  // Starts expanded in inspection mode so previews show the picker; rememberSaveable keeps the
  // toggle across activity recreation.
  var showColorPickerSection by rememberSaveable { mutableStateOf(inEditMode) }
  // May be null, in which case the picker's color "more" action does nothing.
  val bridge = LocalLegacyCardBridge.current
  // A null result, such as a dismissed keyboard, sends no event.
  val keyboardLauncher = rememberLauncherForActivityResult(IconTextKeyboardActivity.Contract()) { result ->
    result?.let { onUiEvent(EditTemplateUiEvent.ChangeIcon(it)) }
  }
  // Shadows the parameter, which only seeds the first value; the saved copy is cleared once the
  // sequence finishes, so recreation does not replay it.
  var autoShowKeyboard by rememberSaveable { mutableStateOf(autoShowKeyboard) }
  val activity = LocalActivity.current

  LaunchedEffect(Unit) {
    if (!autoShowKeyboard) return@LaunchedEffect
    // Highlight appears 250 ms after entering composition and the sheet opens at 600 ms in total.
    delay(250.milliseconds)
    onUiEvent(EditTemplateUiEvent.HighlightTitleRow(true))
    delay(350.milliseconds)
    onUiEvent(EditTemplateUiEvent.ShowTitleSheet(true))
    // Reached only if the effect is not cancelled during the delays; otherwise the saved flag
    // stays true.
    autoShowKeyboard = false
  }

  val titleInteractionSource = remember { MutableInteractionSource() }
  // Stays IntSize.Zero until the row is first measured, so an earlier press lands at the row's
  // top-left corner.
  var titleRowSize by remember { mutableStateOf(IntSize.Zero) }
  // Keep the title row in a pressed state while the highlight is active
  LaunchedEffect(highlightTitleRow) {
    if (!highlightTitleRow) return@LaunchedEffect
    // Pressing at the row centre makes the indication grow from the middle, e.g. a 400×56 px row
    // gives (200, 28).
    val press = PressInteraction.Press(titleRowSize.center.toOffset())
    titleInteractionSource.emit(press)
    try {
      // Holds the press until highlightTitleRow changes or the card leaves composition, which
      // cancels this coroutine.
      awaitCancellation()
    } finally {
      // tryEmit is used because a suspending emit in a cancelled coroutine would throw before the
      // release was sent.
      titleInteractionSource.tryEmit(PressInteraction.Release(press))
    }
  }

  SectionCard(modifier = modifier) {
    // The measured size feeds the highlight press position.
    SectionCardEditItem(
      label = stringResource(R.string.Title),
      modifier = Modifier.onSizeChanged { titleRowSize = it },
      onClick = { onUiEvent(EditTemplateUiEvent.ShowTitleSheet(true)) },
      interactionSource = titleInteractionSource,
      content = {
        AnimatedContent(
          targetState = template.title,
          transitionSpec = { fadeIn() togetherWith fadeOut() }
        ) {
          Text(text = it)
        }
      }
    )
    SectionCardItemDivider()
    SectionCardEditItem(
      label = stringResource(R.string.Icon),
      onClick = { showColorPickerSection = !showColorPickerSection }
    , trailing = {
      if (template.abbreviation.isNotEmpty()) {
        // Shown only for a non-empty abbreviation; update re-runs setup with the current template
        // on each recomposition.
        AndroidView(
          factory = { PointView(context) },
          modifier = Modifier.size(25.dp),
          update = { it.setup(template) }
        )
      }
    })
    Expandable(visible = showColorPickerSection) {
      SectionCardItemDivider()
      // Icon and color choices leave the section open; only onOk collapses it.
      TemplateIconColorPicker(
        name = FontIconName.fromAbbr(template.abbreviation),
        onSelect = { onUiEvent(EditTemplateUiEvent.ChangeIcon(it.abbr)) },
        onMore = {
          keyboardLauncher.launch(
            IconTextKeyboardActivity.Params(
              color = template.color,
              icon = template.abbreviation
            )
          )
          activity?.overridePendingTransition(0, 0)
        },
        selectedColor = template.color,
        onColorSelect = { onUiEvent(EditTemplateUiEvent.ChangeColor(it)) },
        onColorMore = {
          bridge?.showCard(
            ShowLegacyCardRequest.ColorKeyboard(
              color = template.color, abbreviation = template.abbreviation,
              onColorChanged = { colorCode -> onUiEvent(EditTemplateUiEvent.ChangeColor(colorCode)) },
            )
          )
        },
        onOk = { showColorPickerSection = false },
        modifier = Modifier.padding(Theme.dimens.contentPadding)
      )
    }
  }
}
