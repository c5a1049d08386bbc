/*
 * Shows the authorized-user details screen for the user id passed in the launching intent, and
 * finishes with a slide-out transition when the screen's close callback fires.
 */
package app.zentalin.sharing.ui.invites

import android.content.res.Resources
import android.os.Bundle

import androidx.activity.compose.setContent

import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOut
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.sharing.domain.models.AuthorizedUserId

class AuthorizedUserDetailsActivity : BaseActivity() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        transparentEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Without an authorizedUserId extra the activity finishes at once and shows nothing;
        // finish() returns Unit, so this also exits onCreate.
        val userId = intent.extras?.getString("authorizedUserId")?.let(::AuthorizedUserId)
            ?: return finish()

        setContent {
            ZentalinScreen {
                AuthorizedUserDetailsScreen(userId) {
                    finish()
                    overridePendingTransitionSlideOut()
                }
            }
        }
    }

    override fun getTheme(): Resources.Theme {
        return applyXmlTheme(super.getTheme())
    }
}
