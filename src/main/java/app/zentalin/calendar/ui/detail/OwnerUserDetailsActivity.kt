/*
 * Hosts the owner-user details Compose screen, passing it the owner user id from the launching
 * intent and a card bridge over this activity's fragment manager. Closing the screen finishes the
 * activity with a slide-out transition.
 */
package app.zentalin.calendar.ui.detail

import android.content.res.Resources
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import app.zentalin.calendar.domain.models.toOwnerUserId
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.interop.LegacyCardBridge
import app.zentalin.common.ui.interop.LocalLegacyCardBridge
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOut
import app.zentalin.common.ui.transparentEdgeToEdge

class OwnerUserDetailsActivity() : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate, so the window setup happens before the base activity's own
    // creation.
    transparentEdgeToEdge()
    super.onCreate(savedInstanceState)
    
    // Null when the extras or the "ownerUserId" string are missing, in which case the !! below
    // throws when the content is composed.
    val ownerUserId = intent.extras?.getString("ownerUserId")?.toOwnerUserId()
    val cardBridge = LegacyCardBridge(supportFragmentManager)

    setContent {
      CompositionLocalProvider(LocalLegacyCardBridge provides cardBridge) {
        OwnerUserDetailsScreen(
          ownerUserId = ownerUserId!!,
          closeScreen = {
            finish()
            overridePendingTransitionSlideOut()
          }
        )
      }
    }

  }

  companion object {}

  override fun getTheme(): Resources.Theme =
    applyXmlTheme(super.getTheme())
}
