/*
 * Shows Android calendars in a sheet fragment. Its content builds an AndroidCalendarsViewModel
 * from the app module, the current calendar permission state and a true flag. It then collects
 * that model's uiState and sends UI events back to handleUiEvent.
 */
package app.zentalin.calendar.ui.selection

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.zentalin.calendar.ui.AndroidCalendarsViewModel
import app.zentalin.common.ui.components.sheets.SuperSheetComposeFragment
import app.zentalin.common.utils.checkAllPermissionsState
import app.zentalin.event.data.androidCalendarPermissions
import app.zentalin.main.di.getAppModuleInstance

class AndroidCalendarsSheet : SuperSheetComposeFragment() {
    @Composable
    override fun SheetContent() {
        // viewModel() reuses a stored instance across recompositions, so this factory runs only
        // when none exists yet.
        val viewModel = viewModel<AndroidCalendarsViewModel>(
            factory = viewModelFactory {
                initializer {
                    // The permission state is read once, at creation, and is not refreshed by
                    // later recompositions.
                    AndroidCalendarsViewModel.Factory.create(
                        getAppModuleInstance(),
                        requireActivity().checkAllPermissionsState(
                            androidCalendarPermissions,
                        ),
                        true,
                    )
                }
            }
        )
        // Collection pauses while the lifecycle is below STARTED.
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()

        AndroidCalendarsSheetContent(
            uiState = uiState,
            onUiEvent = viewModel::handleUiEvent,
        )
    }

    override val nativeSheetHeight: Int = ViewGroup.LayoutParams.MATCH_PARENT

    companion object {
        fun showIn(
            fragmentManager: FragmentManager,
        ) {
            // The simple class name serves as the fragment tag.
            AndroidCalendarsSheet().show(
                fragmentManager,
                AndroidCalendarsSheet::class.simpleName,
            )
        }
    }
}
