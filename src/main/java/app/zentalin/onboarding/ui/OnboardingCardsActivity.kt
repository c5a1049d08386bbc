/*
 * Runs OnboardingCardsScreen as a standalone activity, calling transparentEdgeToEdge before the
 * base onCreate and asking the screen to show its background.
 */
package app.zentalin.onboarding.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import app.zentalin.common.ui.transparentEdgeToEdge

class OnboardingCardsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Edge-to-edge is set up before the base onCreate runs
        transparentEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContent { OnboardingCardsScreen() }
    }
}
