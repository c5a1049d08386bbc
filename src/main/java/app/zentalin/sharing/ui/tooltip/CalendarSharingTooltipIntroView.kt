/*
 * Draws the first page of the calendar sharing tooltip: an animated group of persons, a bold
 * title, a centered secondary description and a button. The page keeps no state of its own, and
 * the only way forward is the button, which calls navigate on the supplied NavController to reach
 * the Explanation destination.
 */
package app.zentalin.sharing.ui.tooltip

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import app.zentalin.R
import app.zentalin.cloud.ui.userProfile.CenteredColumn
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.components.AnimatedPersonsView

@Composable
fun SharingTooltipIntroView(controller: NavController) {

    // The 37dp side padding is the same as in the explanation view, so both pages keep the same
    // content width.
    CenteredColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 37.dp),
        horizontal = Alignment.CenterHorizontally
    ) {

        Spacer(modifier = Modifier.height(40.dp))

        AnimatedPersonsView()

        Spacer(modifier = Modifier.height(30.dp))

        Text(
            text = stringResource(R.string.sharing_intro_share_title),
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold
        )

        Spacer(modifier = Modifier.height(4.dp))

        Text(
            text = stringResource(R.string.invites_list_intro_title),
            modifier = Modifier.padding(horizontal = Theme.dimens.contentPadding),
            color = Theme.colors.textSecondary,
            textAlign = TextAlign.Center
        )

        // The weighted spacer takes the space left over after the content and the fixed spacers,
        // which pushes the button and its 24dp gap to the end of the column instead of leaving it
        // just under the text.
        Spacer(modifier = Modifier.weight(1F))

        ActionButton(
            onClick = {
                controller.navigate(Explanation)
            },
            text = stringResource(R.string.sharing_intro_share_button)
        )

        Spacer(modifier = Modifier.height(24.dp))
    }

}
