/*
 * Shows a blocking screen while a Realm migration runs, and a way to report the error if it fails.
 * The public composable gets a view model from a factory built on the app module, collects its
 * state, and starts the migration once with the current activity. The private Content composable
 * only renders state. User actions go back to the view model as events through handleUiEvent.
 */
package app.zentalin.common.ui.realmmigration

import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.R
import app.zentalin.common.ui.components.ActionButton
import app.zentalin.common.ui.compose.ZentalinScreen
import app.zentalin.common.ui.theme.Theme
import app.zentalin.main.di.appModuleInstance

@Composable
fun RealmMigrationScreen(modifier: Modifier = Modifier) {
    // May be null when there is no host activity. It is passed to launchMigration unchanged.
    val activity = LocalActivity.current
    // The initializer runs only when this owner has no stored instance, so a configuration change
    // reuses the existing view model instead of building a new one.
    val viewModel: RealmMigrationViewModel = viewModel { RealmMigrationViewModel.Factory(appModuleInstance).create() }
    // Collection pauses while the lifecycle is below STARTED, so the UI only follows state while
    // visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The Unit key never changes, so recomposition does not relaunch the migration. It runs again
    // only when the screen leaves and re-enters composition.
    LaunchedEffect(Unit) {
        viewModel.launchMigration(activity)
    }

    Content(uiState, viewModel::handleUiEvent, modifier)
}

@Composable
private fun Content(
    uiState: RealmMigrationScreenUiState,
    onEvent: (RealmMigrationScreenUiEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Read here as well, because the error button needs a non-null activity to build its event.
    val activity = LocalActivity.current
    ZentalinScreen {
        Scaffold { innerPadding ->
            Box(modifier.padding(innerPadding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Only the error field decides the view. Null shows the spinner, and any
                // Throwable, for example an IOException, replaces it with the error panel.
                if (uiState.migrationError == null) {
                    CircularProgressIndicator(Modifier.align(Alignment.Center))
                } else {
                    // Scrolls vertically so long translated text stays reachable on small screens.
                    Column(
                        Modifier.align(Alignment.Center).verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            stringResource(R.string.migration_error_text),
                            modifier = Modifier
                                .fillMaxWidth()
                                .widthIn(max = dimensionResource(R.dimen.dialog_width))
                                .padding(dimensionResource(R.dimen.table_padding)),
                            textAlign = TextAlign.Center
                        )
                        Spacer(Modifier.height(42.dp))
                        // If there is no activity, a click does nothing and no report event is
                        // sent.
                        ActionButton(
                            onClick = {
                                if (activity != null) onEvent(RealmMigrationScreenUiEvent.SendErrorReport(activity))
                            },
                            text = "${stringResource(R.string.migration_error_button)}*",
                            modifier = Modifier.widthIn(max = dimensionResource(R.dimen.dialog_width)),
                            containerColor = Theme.colors.buttonPositive
                        )
                        Text(
                            modifier = Modifier
                                .widthIn(max = dimensionResource(R.dimen.dialog_width))
                                .padding(dimensionResource(R.dimen.table_padding))
                                .padding(top = Theme.dimens.tinyContentPadding),
                            text = "*${stringResource(R.string.migration_button_description)}",
                            textAlign = TextAlign.Center,
                            style = Theme.types.detail,
                            color = Theme.colors.textGray
                        )
                    }
                }
            }
        }
    }
}
