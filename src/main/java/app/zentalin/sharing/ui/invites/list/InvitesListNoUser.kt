/*
 * Renders a full-screen, vertically scrollable prompt that asks the user to sign in or create an
 * account before using invites. A Scaffold hosts one centered Column: a close button, a decorative
 * illustration, a headline and title, two action buttons that navigate through the supplied
 * NavController, and a footer whose privacy phrase is rendered as a hyperlink. Dismissal is left
 * to the caller through onClose, and the screen keeps no state of its own beyond its scroll
 * position.
 */
package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import app.zentalin.R
import app.zentalin.cloud.ui.CreateAccountScreen
import app.zentalin.cloud.ui.LoginScreen
import app.zentalin.common.domain.Hyperlink
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.components.NavCloseButton
import app.zentalin.common.ui.components.rememberAnnotatedStringWith
import app.zentalin.common.ui.compose.tableWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.ViewUtil

/**
 * onClose is invoked only by the close button, and navController is used only by the two action
 * buttons.
 */
@Composable
fun InvitesListNoUser(
    onClose: () -> Unit,
    navController: NavController
) {
    // The Context is read once here because the footer strings and the privacy URL are fetched
    // through Context rather than through composable resource calls.
    val context = LocalContext.current
    Scaffold(
        containerColor = Theme.colors.backgroundSecondary,
        content = { contentPadding ->

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier.fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(contentPadding)
                    .padding(horizontal = Theme.dimens.contentPadding),
            ) {
                // align(Alignment.End) overrides the Column's horizontal centering for this child
                // alone, pinning the close button to the trailing edge.
                NavCloseButton(
                    modifier = Modifier.padding(top = Theme.dimens.smallContentPadding)
                        .align(Alignment.End),
                    onClose = onClose
                )
                Spacer(modifier = Modifier.weight(0.5f))
                // A null contentDescription marks the image as decorative, so accessibility
                // services skip it.
                Image(
                    painter = painterResource(R.drawable.cloud_sync_illu),
                    contentDescription = null,
                    modifier = Modifier.width(300.dp),
                )
                Spacer(modifier = Modifier.weight(0.4f))
                Text(
                    stringResource(R.string.invites_list_intro_headline),
                    style = Theme.types.headline,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.tableWidth(),
                )
                Spacer(modifier = Modifier.height(18.dp))
                Text(
                    stringResource(R.string.invites_list_intro_title_no_user),
                    modifier = Modifier.padding(horizontal = 30.dp).tableWidth(),
                    style = Theme.types.title,
                    textAlign = TextAlign.Center,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(modifier = Modifier.weight(0.8f))
                // LoginScreen is constructed with its default arguments, while CreateAccountScreen
                // is passed as is; navigate pushes either destination onto the back stack, so
                // going back returns to this screen.
                ActionButton(
                    text = stringResource(R.string.sign_in),
                    onClick = {
                        navController.navigate(LoginScreen())
                    },
                    modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding)
                        .tableWidth(),
                )
                // A fixed gap of one content padding separates the two buttons, unlike the
                // weighted spacers above.
                Spacer(modifier = Modifier.height(Theme.dimens.contentPadding))
                ActionButton(
                    text = stringResource(R.string.create_account),
                    onClick = {
                        navController.navigate(CreateAccountScreen)
                    },
                    modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding)
                        .tableWidth()
                )
                // String.replace substitutes every literal "%s", so a template such as "By
                // registering you accept the %s" combined with "privacy policy" yields "By
                // registering you accept the privacy policy"; if the template has no "%s", the
                // text is left unchanged.
                val registerInfo = context.getString(R.string.register_info)
                val registerInfoPrivacy = context.getString(R.string.register_info_privacy)
                // The privacy text is inserted into the info text and linked to the privacy URL
                val link = registerInfo.replace("%s", registerInfoPrivacy)
                // The annotated string gets the merged text and one Hyperlink whose text is the
                // same privacy phrase inserted above and whose href is the privacy URL from
                // ViewUtil.
                Text(
                    text = rememberAnnotatedStringWith(
                        link, listOf(
                            Hyperlink(
                                text = registerInfoPrivacy,
                                href = ViewUtil.get(context).privacyUrl()
                            )
                        )
                    ),
                    modifier = Modifier.padding(vertical = Theme.dimens.contentPadding)
                        .tableWidth(),
                    color = Theme.colors.textGray,
                    textAlign = TextAlign.Center,
                    style = Theme.types.detail
                )
            }
        },
    )
}
