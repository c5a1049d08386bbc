/*
 * Draws the Cloud tab for a logged-out user: a close button that pops the back stack, an
 * illustration, a title, buttons for signing in and for creating an account, and a privacy note
 * with a tappable link. CloudSyncView stacks everything in one full-size column inside
 * ZentalinSurface, and weighted spacers share out the leftover height. privacyString builds the
 * note from two string resources and inserts the clickable privacy text at the placeholder in the
 * main text. Tapping the link reads the URL from ViewUtil and opens it with an ACTION_VIEW intent.
 */
package app.zentalin.ui.cloud.userProfile

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.zentalin.R
import app.zentalin.ui.cloud.CreateAccountScreen
import app.zentalin.ui.cloud.LoginScreen
import app.zentalin.ui.dialog.ZentalinSurface
import app.zentalin.ui.theme.Theme
import app.zentalin.util.ViewUtil

/**
 * The view for the Cloud tab when user is logged out.
 */
@Composable
fun CloudSyncView(navController: NavController) {

    // LocalContext can only be read during composition, so the context is captured here for
    // privacyString and for the link listener, which runs later on tap.
    val context = LocalContext.current

    ZentalinSurface {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // Aligning this row to End inside a Start-aligned column puts the close button alone
            // in the top-right corner.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(10.dp)
            ) {
                // The clip comes before clickable so the ripple is rounded, and padding after
                // clickable adds 10dp of touchable area around the icon.
                Image(
                    imageVector = ImageVector.vectorResource(Theme.resources.closeButton),
                    contentDescription = "close view",
                    modifier = Modifier
                        .clip(RoundedCornerShape(30.dp))
                        .clickable {
                            navController.navigateUp()
                        }
                        .padding(10.dp)
                )
            }

            // The weighted spacers (1, 1, 0.8 and 1) split the leftover height in proportion. For
            // example, with 380dp left over, the total weight is 3.8, so each 1f spacer gets 100dp
            // and the 0.8f spacer gets 80dp.
            Spacer(modifier = Modifier.weight(1f))

            Image(
                painter = painterResource(id = R.drawable.cloud_sync_illu),
                contentDescription = null,
                modifier = Modifier.Companion
                    .width(300.dp)
                    .align(Alignment.CenterHorizontally)
            )

            Spacer(modifier = Modifier.weight(1f))

            Text(
                "Zentalin Cloud",
                fontSize = 25.sp,
                fontWeight = FontWeight.Companion.Bold,
                color = Theme.colors.textPrimary,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            )

            Spacer(modifier = Modifier.weight(0.8f))

            // This pushes the LoginScreen route with null for all three arguments, so this screen
            // stays on the back stack beneath it.
            ActionButton(
                label = stringResource(id = R.string.sign_in),
                action = {
                    navController.navigate(LoginScreen(null, null, null))
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(id = R.dimen.form_width))
            )

            Spacer(modifier = Modifier.height(15.dp))

            ActionButton(
                label = stringResource(id = R.string.create_account),
                action = {
                    navController.navigate(CreateAccountScreen)
                },
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(id = R.dimen.form_width))
            )

            Spacer(modifier = Modifier.height(10.dp))

            // The note is rebuilt on every recomposition because privacyString is not remembered.
            Text(
                privacyString(context),
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .width(dimensionResource(id = R.dimen.form_width))
                    .padding(10.dp),
                textAlign = TextAlign.Center,
                fontSize = 14.sp,
                color = Theme.colors.textSecondary,
            )

            Spacer(modifier = Modifier.weight(1f))
        }
    }
}

private fun privacyString(
    context: Context,
): AnnotatedString {
    val text = context.getString(R.string.register_info)
    val linkText = context.getString(R.string.register_info_privacy)

    // split text into parts
    val atoms: List<String> = text.replace("%s", "##").split("##")

    val annotatedString = buildAnnotatedString {
        // The link is always appended right after the first piece, even when the text has no
        // placeholder and that piece is the whole string. Any further pieces are appended without
        // a link.
        atoms.forEachIndexed { i, text ->
            when (i) {
                0 -> {
                    append(text)

                    // The URL is looked up when the link is tapped, not when the text is built.
                    val link = LinkInteractionListener {
                        val privacyUrl = ViewUtil.get(context).privacyUrl()
                        context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(privacyUrl)
                            )
                        )
                    }

                    // "privacy" is the annotation tag, and the only style given is the underline
                    // that marks the link.
                    withLink(
                        LinkAnnotation.Clickable(
                            "privacy",
                            linkInteractionListener = link,
                            styles = TextLinkStyles(style = SpanStyle(textDecoration = TextDecoration.Underline))
                        )
                    ) {
                        append(linkText)
                    }
                }

                else -> append(text)
            }
        }
    }

    // The result carries the listener, which holds on to the context captured above.
    return annotatedString
}
