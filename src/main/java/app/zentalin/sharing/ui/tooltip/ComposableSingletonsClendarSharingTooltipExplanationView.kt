/*
 * Builds the animated explanation for calendar sharing, with each piece kept as a shared
 * composable lambda. The column lambda drives a timed sequence held in two remembered states: the
 * current calendar and whether the button is shown. AnimatedContent crossfades the calendar images
 * as that state changes. Person badges appear through AnimatedVisibility based on the same state.
 * The start button closes the sheet and posts OpenInvitesListAfterTooltip a moment later on the
 * app module's coroutine scope.
 */
package app.zentalin.sharing.ui.tooltip

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import app.zentalin.R
import app.zentalin.common.domain.notificationcenter.LocalNotificationCenter
import app.zentalin.common.domain.notificationcenter.NotificationMessage
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.sheets.LocalCloseBottomSheet
import app.zentalin.main.di.LocalAppModule
import app.zentalin.sharing.ui.components.SharingTooltipPerson

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Suppress("ktlint")
internal object ComposableSingletonsClendarSharingTooltipExplanationView {
  private val explanationLambda: @Composable() () -> Unit =
    @Composable {
      SharingTooltipExplanationView()
    }
  /**
   * Bounds the explanation view to SharingTooltipHeight by wrapping explanationLambda in a
   * Surface.
   */
  private val surfaceLambda: @Composable() () -> Unit =
    @Composable {
      Surface(
        modifier = Modifier.height(SharingTooltipHeight)
      ) { explanationLambda.invoke() }
    }
  /**
   * Content for AnimatedContent, drawing the calendarImage of the person that is the current
   * target. The null contentDescription marks the image as decorative.
   */
  private val personImageLambda: @Composable() AnimatedContentScope.(SharingTooltipPerson) -> Unit =
    @Composable
    { it: SharingTooltipPerson ->
      Image(
        painter = painterResource(it.calendarImage),
        contentDescription = null,
      )
    }
  /**
   * Badge for SharingTooltipDavid, shown at the top end from the David state onward.
   */
  private val leftPersonLambda: @Composable() AnimatedVisibilityScope.() -> Unit =
    @Composable {
      PersonWithNameLeft(
        person = SharingTooltipDavid
      )
    }
  /**
   * Badge for SharingTooltipSophia, shown at the bottom end only in the final state.
   */
  private val sophiaLeftPersonLambda: @Composable() AnimatedVisibilityScope.() -> Unit =
    @Composable {
      PersonWithNameLeft(
        person = SharingTooltipSophia
      )
    }
  private val startSharingLambda: @Composable() AnimatedVisibilityScope.() -> Unit =
    @Composable {
      val localCloseSheet = LocalCloseBottomSheet.current
      val notificationCenter = LocalNotificationCenter.current
      val appModule = LocalAppModule.current
      // Without an app module, coroutineScope is null, so a click still closes the sheet but posts
      // no notification.
      val coroutineScope = appModule?.coroutineScope
      ActionButton(
        onClick = {
          localCloseSheet()
          // Post the notification shortly after the sheet has been closed
          coroutineScope?.launch {
            delay(300)
            notificationCenter.post(NotificationMessage.OpenInvitesListAfterTooltip)
          }
        },
        text = stringResource(R.string.sharing_intro_start_sharing),
      )
    }
  /**
   * Column body, laid out from top to bottom: headline, animated calendar stack, weighted spacer,
   * start button and bottom padding.
   */
  internal val explanationColumnLambda: @Composable() ColumnScope.() -> Unit =
    @Composable {
      // The Box below hides this receiver, so the visibility animations use it explicitly
      val columnScope = this
      // The fixed 70 dp slot and maxLines = 1 keep the headline from shifting the content below
      // it.
      Box(
        modifier = Modifier.height(70.dp),
        contentAlignment = Alignment.Center,
      ) {
        Text(
          text = stringResource(R.string.invites_list_intro_headline),
          fontSize = 24.sp,
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
          maxLines = 1,
        )
      }
      // In inspection mode the final state shows at once, with Sophia's calendar and a visible
      // button. Otherwise it starts at Emma with the button hidden.
      val previewMode = LocalInspectionMode.current
      var currentCalendar by remember { mutableStateOf(if (previewMode) SharingTooltipSophia else SharingTooltipEmma) }
      var buttonVisible by remember { mutableStateOf(previewMode) }
      // Reveal the calendars one after another, then show the button
      LaunchedEffect(Unit) {
        // Keyed on Unit, so the sequence runs once per entry into composition. Emma is shown until
        // 1.5 s, David from 1.5 s, Sophia from 3.0 s, and the button appears at 3.8 s.
        delay(1500)
        currentCalendar = SharingTooltipDavid
        delay(1500)
        currentCalendar = SharingTooltipSophia
        delay(800)
        buttonVisible = true
      }
      // Shared by the badges and the button: each grows from 90% scale while fading in, and its
      // exit mirrors this in reverse.
      val enterModifier = scaleIn(
            animationSpec = AnimationSpec,
            initialScale = 0.9F,
          ) + fadeIn(animationSpec = AnimationSpec)
      val exitModifier = scaleOut(
            animationSpec = AnimationSpec,
            targetScale = 0.9F,
          ) + fadeOut(animationSpec = AnimationSpec)
      Spacer(
        modifier = Modifier.height(50.dp)
      )
      Box(
        contentAlignment = Alignment.TopStart,
      ) {
        // The new image fades in over the old one. KeepUntilTransitionsFinished holds the outgoing
        // image until the fade ends, so no blank frame shows between calendars.
        AnimatedContent(
          targetState = currentCalendar,
          transitionSpec = {
                fadeIn(
                  animationSpec = AnimationSpec,
                ).togetherWith(ExitTransition.KeepUntilTransitionsFinished)
              },
          content = personImageLambda,
        )
        // Emma's badge is always visible, drawn 20 dp left of and 50 dp above the top-start
        // corner. graphicsLayer moves only the drawing, not the layout, so the Box size is
        // unaffected.
        PersonWithNameRight(
          person = SharingTooltipEmma,
          modifier = Modifier.align(Alignment.TopStart).graphicsLayer {
            translationX = (-20).dp.toPx()
            translationY = (-50).dp.toPx()
          },
        )
        // True for both David and Sophia, so this badge stays visible while the bottom badge joins
        // it.
        columnScope.AnimatedVisibility(
          visible = currentCalendar == SharingTooltipDavid || currentCalendar == SharingTooltipSophia,
          modifier = Modifier.align(Alignment.TopEnd).graphicsLayer {
            translationX = 20.dp.toPx()
            translationY = (-50).dp.toPx()
          },
          enter = enterModifier,
          exit = exitModifier,
          content = leftPersonLambda,
        )
        // Mirrors the upper badge's horizontal shift but sits 25 dp below the bottom-end corner.
        columnScope.AnimatedVisibility(
          visible = currentCalendar == SharingTooltipSophia,
          modifier = Modifier.align(Alignment.BottomEnd).graphicsLayer {
            translationX = 20.dp.toPx()
            translationY = 25.dp.toPx()
          },
          enter = enterModifier,
          exit = exitModifier,
          content = sophiaLeftPersonLambda,
        )
      }
      // Takes the column's leftover height, pushing the button toward the bottom. This needs a
      // bounded column height.
      Spacer(modifier = Modifier.weight(1F))
      // Here the receiver is ColumnScope again, so the column overload resolves without
      // qualification.
      AnimatedVisibility(
        visible = buttonVisible,
        enter = enterModifier,
        exit = exitModifier,
        content = startSharingLambda,
      )
      Spacer(
        modifier = Modifier.height(24.dp)
      )
    }
}
