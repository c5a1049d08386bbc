package app.zentalin.sharing.ui.invites.list

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.zentalin.R
import app.zentalin.common.ui.compose.tableWidth
import app.zentalin.common.ui.theme.Theme
import app.zentalin.sharing.ui.components.AnimatedPersonsView

/**
 * Composable lambdas used by the invites list screen.
 */
internal object ComposableSingletonsInvitesListScreen {

    /**
     * Introductory section of the invites list: an animated persons view, a headline
     * and a descriptive text, arranged in a column with center alignment.
     *
     * The texts use the application's theme for consistent styling.
     */
    internal val introSection: @Composable () -> Unit = {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The Column centers every child horizontally, so the animation sits above the texts
            // whatever width it has.
            AnimatedPersonsView()

            // The same fixed 18.dp gap is used below the animation and below the headline.
            Spacer(
                modifier = Modifier
                    .height(18.dp)
            )
            // tableWidth() gives the headline the table's width so that its centered text lines up
            // with the list.
            Text(
                modifier = Modifier
                    .tableWidth(),
                text = stringResource(R.string.invites_list_intro_headline),
                style = Theme.types.headline,
                textAlign = TextAlign.Center,
            )
            Spacer(
                modifier = Modifier
                    .height(18.dp)
            )
            // Padding is applied before widthIn. On a 360.dp column the text gets 300.dp. On a
            // 500.dp column it is capped at 320.dp, and the row takes 380.dp in total.
            Text(
                modifier = Modifier
                    .padding(horizontal = 30.dp)
                    .widthIn(max = 320.dp),
                text = stringResource(R.string.invites_list_intro_title_no_user),
                style = Theme.types.normal,
                textAlign = TextAlign.Center,
                color = Theme.colors.textSecondary,
            )
        }
    }

}
