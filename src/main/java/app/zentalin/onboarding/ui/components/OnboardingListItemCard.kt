/*
 * Renders one onboarding entry as a card: a header row pairs the text from element.name() and an
 * optional gray detail line with a checkbox showing checked, and the caller's content is drawn
 * beneath. The checkbox only displays state, since no change callback is passed to it here.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.zentalin.common.ui.theme.Theme

@Composable
fun OnboardingListItemCard(
    modifier: Modifier = Modifier,
    element: OnboardingListElement,
    checked: Boolean,
    detail: String? = null,
    content: @Composable () -> Unit
) {
    Column(
        modifier = modifier.padding(Theme.dimens.contentPadding),
        verticalArrangement = Arrangement.spacedBy(Theme.dimens.smallContentPadding),
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Theme.dimens.tinyContentPadding),
        ) {
            // weight(1f) gives the text column all the row width left after the checkbox, which
            // pins the checkbox to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = element.name(),
                    modifier = Modifier.padding(horizontal = Theme.dimens.mediumContentPadding),
                    fontWeight = FontWeight.SemiBold,
                    style = Theme.types.title
                )

                // A null detail drops the second Text entirely, so the 8.dp gap appears only when
                // both lines are present.
                if (detail != null) {
                    Text(
                        text = detail,
                        modifier = Modifier.padding(horizontal = Theme.dimens.mediumContentPadding),
                        color = Theme.colors.textGray,
                        style = Theme.types.detail
                    )
                }
            }

            OnboardingCheckbox(
                checked = checked,
            )

        }

        // The slot content comes after the header row, separated from it by the outer Column's
        // smallContentPadding spacing.
        content()
    }
}
