/*
 * Builds a dark-themed welcome screen for onboarding: a heading, a tappable logo and a Rive
 * animation stacked in a column, with a footer button that hands control back through onContinue.
 * The caller decides what continuing means. Tapping the logo instead finishes the hosting
 * activity.
 */
package app.zentalin.onboarding.ui

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.RiveAnimationComposable
import app.zentalin.common.ui.components.bars.FooterContainer
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.compose.rememberSystemUiController
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.ui.theme.ThemeMode
import app.zentalin.common.ui.theme.backgroundImageButtonDark

@Composable
fun OnboardingWelcomeScreen(onContinue: () -> Unit) {
    val systemUiController = rememberSystemUiController()
    val activity = LocalActivity.current
    // SideEffect runs after every successful composition, so the status bar setting is re-applied
    // on each recomposition rather than only once. This keeps it in place if something else
    // changes it while this screen is shown.
    SideEffect {
        systemUiController.setStatusBarLight(false)
    }

    // ThemeMode.Dark wraps the whole Scaffold, so the Theme.colors values read below resolve
    // against the dark palette.
    ZentalinScreen(ThemeMode.Dark) {
        // The footer and the Scaffold container share backgroundIntro, so the button area blends
        // into the page.
        Scaffold(
            bottomBar = {
                FooterContainer(
                    backgroundColor = Theme.colors.backgroundIntro,
                    content = {
                        ActionButton(
                            onClick = onContinue,
                            text = stringResource(R.string.Continue),
                            containerColor = backgroundImageButtonDark,
                            contentColor = Theme.colors.buttonIllustration,
                        )
                    },
                )
            },
            containerColor = Theme.colors.backgroundIntro,
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .padding(paddingValues)
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    modifier = Modifier.padding(top = 60.dp),
                    color = Theme.colors.textWhite,
                    fontSize = 23.sp,
                    fontWeight = FontWeight.Bold,
                    text = stringResource(R.string.WelcomeText),
                )
                // LocalActivity can be null when there is no hosting activity. In that case the
                // safe call makes the tap do nothing instead of throwing.
                Icon(
                    modifier = Modifier
                        .padding(top = 10.dp)
                        .clickable { activity?.finish() },
                    painter = painterResource(R.drawable.zentalin_big),
                    contentDescription = "Zentalin",
                    tint = Theme.colors.textWhite,
                )
                // The animation comes after the fixed-size heading and logo and fills what is left
                // of the column, because fillMaxSize takes the remaining space.
                RiveAnimationComposable(
                    modifier = Modifier
                        .padding(horizontal = Theme.dimens.tinyContentPadding)
                        .fillMaxSize(),
                    riveResId = R.raw.welcome,
                )
            }
        }
    }
}
