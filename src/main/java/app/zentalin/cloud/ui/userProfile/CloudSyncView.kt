/*
 * Draws a full-screen cloud-sync landing page made of a close button, an illustration, a title,
 * sign-in and create-account buttons, and a privacy notice with a link. Every action goes through
 * the supplied NavController: closing calls navigateUp, and the two buttons navigate to the login
 * and account-creation destinations. Weighted spacers share the free vertical height, so the
 * layout stretches to fit both phone and tablet screens. The two previews wrap the view in the app
 * theme with a fresh controller.
 */
package app.zentalin.cloud.ui.userProfile

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Devices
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
import app.zentalin.common.ui.dialog.ZentalinSurface
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.ViewUtil

@Composable
fun CloudSyncView(navController: NavController) {

    // The context is read once here because the privacy strings and URL below are fetched through
    // it, not through stringResource.
    val context = LocalContext.current

    ZentalinSurface {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Aligning the row to End inside the Start-aligned column puts the close button in the
            // top-right corner.
            Row(
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(10.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Clip comes before clickable so the press ripple stays inside the rounded
                // corners, and padding comes after it so the 10dp margin is part of the touch
                // area.
                Image(
                    imageVector = ImageVector.vectorResource(Theme.resources.closeButton),
                    contentDescription = "close view",
                    modifier = Modifier
                        .clip(RoundedCornerShape(30.dp))
                        .clickable { navController.navigateUp() }
                        .padding(10.dp),
                )
            }

            // The weighted spacers (1, 1, 0.8 and 1, total 3.8) split the leftover height in that
            // ratio; with 380dp to spare, each weight-1 spacer gets 100dp and the 0.8 one gets
            // 80dp.
            Spacer(modifier = Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.cloud_sync_illu),
                contentDescription = null,
                modifier = Modifier
                    .width(300.dp)
                    .align(Alignment.CenterHorizontally),
            )

            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = "Zentalin Cloud",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally),
                color = Theme.colors.textPrimary,
                fontSize = 25.sp,
                fontWeight = FontWeight.Bold,
            )

            Spacer(modifier = Modifier.weight(0.8f))

            ActionButton(
                text = stringResource(R.string.sign_in),
                onClick = remember(navController) { { navController.navigate(LoginScreen())  } },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(R.dimen.form_width))
            )

            Spacer(modifier = Modifier.height(15.dp))

            ActionButton(
                text = stringResource(R.string.create_account),
                onClick = remember(navController) { { navController.navigate(CreateAccountScreen) } },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(R.dimen.form_width))
            )

            Spacer(modifier = Modifier.height(10.dp))
                
            // The notice text is expected to hold a %s placeholder where the privacy link label
            // goes.
            val privacyInfoText = context.getString(R.string.register_info)
            val privacyText = context.getString(R.string.register_info_privacy)
            val privacyUrl = ViewUtil.get(context).privacyUrl()

            // Every %s is replaced by the link label so the label shows up word for word in the
            // sentence; if the string has no %s, the text stays unchanged.
            val annotatedString = privacyInfoText.replace("%s", privacyText)
            // The Hyperlink pairs that same label text with the privacy URL so
            // rememberAnnotatedStringWith can attach the link to it.
            val hyperlinks = listOf(Hyperlink(privacyText, privacyUrl))

            Text(
                text = rememberAnnotatedStringWith(annotatedString, hyperlinks),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(R.dimen.form_width))
                    .padding(10.dp),
                color = Theme.colors.textSecondary,
                fontSize = 14.sp,
                textAlign = TextAlign.Center
            )

            // This last spacer keeps some room below the notice, so the buttons do not sit at the
            // bottom edge.
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

/**
 * Renders the screen at the default preview size inside the app theme, with a NavController that
 * has no real destinations.
 */
@Composable
@Preview
@Suppress("Unused")
fun CloudSyncScreenPreview() {
    ZentalinTheme() { CloudSyncView(rememberNavController())  }
}

/**
 * Shows the same view on a tablet-sized device to check how the weighted spacing and the fixed
 * form width scale.
 */
@Composable
@Preview(device = Devices.TABLET)
@Suppress("Unused")
fun CloudSyncScreenPreviewTablet() {
    ZentalinTheme() { CloudSyncView(rememberNavController()) }
}
