/*
 * Holds composable lambdas for the edit notification sheet. One is a detail icon tinted with the
 * secondary image color. The other three each feed a full-size Surface, which hosts
 * EditNotificationSheet with the Default configuration and empty callbacks. They pass a preset
 * notification, a newly built one, or null. Each inner lambda is declared before the surface that
 * references it, because object properties initialize in order.
 */
package app.zentalin.notification.ui.edit

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import app.zentalin.R
import app.zentalin.common.domain.SuperId
import app.zentalin.common.ui.theme.Theme
import app.zentalin.shared.domain.models.Notification
import app.zentalin.shared.domain.models.NotificationDirection
import app.zentalin.shared.domain.models.NotificationOrigin

/** Shared composable lambda instances used by the edit notification sheet. */
internal object `ComposableSingletons$EditNotificationSheetKt` {
  /**
   * A null contentDescription marks the icon as decorative, so accessibility services skip it.
   */
  internal val `lambda$-1663117998`: @Composable RowScope.() -> Unit = {
    Icon(painter = painterResource(id =
        R.drawable.icon_detail), contentDescription = null, tint = Theme.colors.imageSecondary)
  }

  /**
   * Index 2 needs notificationPreset to hold at least three entries, or composing this throws.
   */
  private val `lambda$-2138448620`: @Composable () -> Unit = {
    val notification = notificationPreset[2]
    EditNotificationSheet(notification, {}, { _, _ -> }, EditNotificationSheetConfiguration.Default)
  }

  private val `lambda$-908208583`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxSize(),
      content = `lambda$-2138448620`
    )
  }

  /**
   * Built on every composition without remember, so the id is requested anew each time.
   */
  private val `lambda$-506221914`: @Composable () -> Unit = {
    val notification = Notification(
      SuperId.Companion.uuidBase62(),
      NotificationDirection.Before,
      NotificationOrigin.End,
      4000.0,
      null
    )
    EditNotificationSheet(notification, {}, { _, _ -> }, EditNotificationSheetConfiguration.Default)
  }

  private val `lambda$724018123`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxSize(),
      content = `lambda$-506221914`
    )
  }

  /**
   * A null notification exercises the sheet's path for having no existing notification.
   */
  private val `lambda$1011989781`: @Composable () -> Unit = {
    EditNotificationSheet(null, {}, { _, _ -> }, EditNotificationSheetConfiguration.Default)
  }

  /**
   * Outermost lambda for the null-notification case.
   */
  private val `lambda$-1379092998`: @Composable () -> Unit = {
    Surface(
      modifier = Modifier.fillMaxSize(),
      content = `lambda$1011989781`
    )
  }
}
