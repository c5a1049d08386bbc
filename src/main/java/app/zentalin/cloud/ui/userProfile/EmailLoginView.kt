/*
 * Draws the entry screen for email accounts: an illustration, a button that opens sign-in, a
 * button that opens account creation, and a privacy note with a tappable link. The content sits in
 * a vertically scrolling column on the secondary background colour. Both buttons navigate through
 * the NavController they are given. The buttons and the note share the form_width dimension, so
 * they line up in one centred column.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import app.zentalin.R
import app.zentalin.cloud.ui.CreateAccountScreen
import app.zentalin.cloud.ui.LoginScreen
import app.zentalin.common.domain.Hyperlink
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.rememberAnnotatedStringWith
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.LocalViewUtil

@Composable
fun EmailLoginView(controller: NavController) {
    Scaffold(
        topBar = {},
        containerColor = Theme.colors.backgroundSecondary,
    ) { innerPadding ->
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(innerPadding)
        ) {
            // Together with the weighted spacer below the image, these equal weights share any
            // spare height evenly above and below the illustration.
            Spacer(modifier = Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.cloud_sync_illu),
                contentDescription = null,
                modifier = Modifier
                    .width(300.dp)
                    .align(Alignment.CenterHorizontally)
            )

            Spacer(modifier = Modifier.weight(1f))

            // Goes to the sign-in route built with LoginScreen's default arguments.
            ActionButton(
                text = stringResource(R.string.sign_in),
                onClick = { controller.navigate(LoginScreen()) },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(R.dimen.form_width))
            )

            Spacer(modifier = Modifier.height(12.dp))

            // Goes to the create-account route, which is referenced as a single object rather than
            // built with arguments.
            ActionButton(
                text = stringResource(R.string.create_account),
                onClick = { controller.navigate(CreateAccountScreen) },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(R.dimen.form_width))
            )

            Spacer(modifier = Modifier.height(15.dp))

            // The same privacy label is inserted into the sentence and used as the link text, so
            // the link span matches the inserted words exactly. For example, the template "By
            // continuing you accept the %s" with the label "Privacy Policy" becomes "By continuing
            // you accept the Privacy Policy", and only "Privacy Policy" links to privacyUrl.
            // replace changes every %s in the template, not just the first.
            val privacyLabel = stringResource(R.string.register_info_privacy)
            Text(
                text = rememberAnnotatedStringWith(
                    stringResource(R.string.register_info).replace("%s", privacyLabel),
                    listOf(Hyperlink(privacyLabel, LocalViewUtil.current.privacyUrl()))
                ),
                fontSize = 14.sp,
                color = Theme.colors.textSecondary,
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(R.dimen.form_width))
                    .padding(10.dp),
                textAlign = TextAlign.Center,
            )

            // Leaves fixed space below the note so the last line does not sit against the bottom
            // edge.
            Spacer(modifier = Modifier.height(44.dp))
        }
        }
    }
}

/**
 * Renders the screen inside the app theme wrapper with a controller made just for the preview, so
 * no app navigation graph is needed.
 */
@Preview
@Composable
private fun Preview() {
    ZentalinScreen {
        EmailLoginView(rememberNavController())
    }
}
