/*
 * Hosts the email login flow in its own activity and reports back whether sign-in finished.
 * onCreate sets up the window, then shows a nav host that starts at EmailLoginScreen and holds the
 * embedded login graph. closeViewLoggedIn ends the activity with RESULT_OK. Contract lets a caller
 * launch the activity and turns that result code into a Boolean.
 */
package app.zentalin.sharing.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContract
import androidx.navigation.compose.rememberNavController
import app.zentalin.cloud.ui.EmailLoginScreen
import app.zentalin.cloud.ui.shared.embeddedLoginGraph
import app.zentalin.common.ui.compose.SuperNavHost
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.common.ui.theme.applyXmlTheme
import app.zentalin.common.ui.theme.configureOrientation
import app.zentalin.common.ui.theme.configureSoftInputMode
import app.zentalin.common.ui.theme.enableSlideOutOnClose
import app.zentalin.common.ui.theme.overridePendingTransitionSlideOut

class SharingLoginActivity : ComponentActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		// Edge-to-edge and orientation are set before super.onCreate. Soft-input mode and the
		// slide-out behaviour are set after it.
		transparentEdgeToEdge()
		configureOrientation()
		super.onCreate(savedInstanceState)
		configureSoftInputMode()
		enableSlideOutOnClose()

		setContent {
			ZentalinScreen {
				val navController = rememberNavController()
				SuperNavHost(
					navController,
					EmailLoginScreen,
				) {
					embeddedLoginGraph(navController)
				}
			}
		}
	}

	/**
	 * RESULT_OK is set before finish so that Contract.parseResult returns true. The slide-out
	 * transition override comes after finish.
	 */
	fun closeViewLoggedIn() {
		setResult(Activity.RESULT_OK)
		finish()
		overridePendingTransitionSlideOut()
	}

	/**
	 * Each theme lookup goes through applyXmlTheme, starting from the base theme that super
	 * returns.
	 */
	override fun getTheme(): Resources.Theme {
		val theme = super.getTheme()
		return applyXmlTheme(theme)
	}

	class Contract : ActivityResultContract<Unit, Boolean>() {

		override fun createIntent(context: Context, input: Unit): Intent =
			Intent(context, SharingLoginActivity::class.java)

		/**
		 * Any other code parses to false, including RESULT_CANCELED when the activity closes
		 * without closeViewLoggedIn. The result Intent is never read.
		 */
		override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK
	}
}
