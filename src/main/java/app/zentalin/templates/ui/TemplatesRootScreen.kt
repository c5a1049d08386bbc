/*
 * Builds the templates screen: a header with a title, a sort toggle and a segmented tab control,
 * above a body that crossfades between lists. TemplatesRootScaffold owns the selected tab and the
 * sort flag and hands both to a content lambda. TemplatesRootScreen supplies that lambda and picks
 * the list composable for each tab. The tab is kept across recreation, while the sort flag is
 * plain remembered state that is cleared on every tab switch.
 */
package app.zentalin.templates.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.zentalin.R
import app.zentalin.calendar.ui.list.JobListTab
import app.zentalin.common.ui.floatingTabBarContentPadding
import app.zentalin.rotations.ui.RotationListTab
import app.zentalin.templates.ui.list.TemplateListTab
import app.zentalin.common.ui.components.SegmentedControl
import app.zentalin.common.ui.components.SortButton
import app.zentalin.common.ui.components.bars.HeaderContainer
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.compose.tableMaxWidth
import app.zentalin.common.ui.theme.Theme

@Composable
fun TemplatesRootScreen() {

	ZentalinScreen {
		// Receives the tab being drawn and the shared sort flag; Shifts and Rotations read the flag.
		TemplatesRootScaffold { tab, sorted ->
			// The lists end above the floating tab bar.
			val bottomPadding = floatingTabBarContentPadding()
			// The when covers all three TemplatesTab entries, so adding an entry needs a new
			// branch here.
			when (tab) {
				TemplatesTab.Shifts -> TemplateListTab(sorted, bottomPadding)
				// Jobs never receives the sort flag, which is why the header hides the sort button
				// on this tab.
				TemplatesTab.Jobs -> JobListTab(enabled = true, extraPadding = bottomPadding)
				TemplatesTab.Rotations -> RotationListTab(sorted, 0.dp, bottomPadding)
			}
		}
	}
}

@Composable
private fun TemplatesRootScaffold(
	modifier: Modifier = Modifier,
	content: @Composable (TemplatesTab, sorted: Boolean) -> Unit,
) {
	// rememberSaveable keeps the chosen tab through activity recreation, since Kotlin enums are
	// Serializable.
	var tab by rememberSaveable { mutableStateOf(TemplatesTab.Shifts) }
	// Plain remember, so the sort flag is lost on recreation as well as on each tab change.
	var sorted by remember { mutableStateOf(false) }

	Scaffold(
		modifier = modifier,
		topBar = {
			HeaderContainer {
				Column(
					verticalArrangement = Arrangement.Top,
					horizontalAlignment = Alignment.CenterHorizontally,
				) {
					Row(
						modifier = Modifier
							.height(dimensionResource(R.dimen.fragment_header_height))
							.fillMaxWidth()
							.padding(
								start = Theme.dimens.contentPadding,
								end = Theme.dimens.mediumContentPadding,
							),
						verticalAlignment = Alignment.CenterVertically,
						horizontalArrangement = Arrangement.Start,
					) {
						Text(
							text = stringResource(R.string.Templates),

							modifier = Modifier.weight(1f),
							style = Theme.types.mainHeader,
						)
						AnimatedVisibility(
							visible = tab != TemplatesTab.Jobs,
							enter = fadeIn(),
							exit = fadeOut(),
						) {
							SortButton(sorted, {
								sorted = !sorted
							})
						}
					}
					SegmentedControl(
						items = TemplatesTab.entries,
						selectedItem = tab,
						onItemSelected = {
							tab = it as TemplatesTab
							// switching tabs resets the sort toggle
							sorted = false
						},
						modifier = Modifier
							.padding(
								horizontal = Theme.dimens.contentPadding,
							)
							.padding(
								top = 3.dp,
							)
							.padding(
								bottom = Theme.dimens.tinyContentPadding,
							)
							.tableMaxWidth(),
						itemLabel = {
							stringResource((it as TemplatesTab).label)
						},
					)
				}
			}
		},
		containerColor = Theme.colors.backgroundSecondary,
	) { padding ->
		Column(Modifier.padding(padding)) {
			// Crossfade is keyed on tab only, so toggling sort recomposes the current list without
			// a fade. During a tab switch the outgoing list is drawn again with sorted already
			// reset to false.
			Crossfade(tab) {
				content(it, sorted)
			}
		}
	}
}
