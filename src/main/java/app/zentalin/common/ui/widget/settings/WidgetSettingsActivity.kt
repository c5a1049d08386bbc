/*
 * Hosts the widget configuration screen. It reads the widget id from the launching intent and
 * reports success for it at once. It then builds the two view models that the Compose screen
 * shares: one for this widget's settings and one for the device's Android calendars.
 */
package app.zentalin.common.ui.widget.settings

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.lifecycle.viewmodel.compose.viewModel
import app.zentalin.calendar.ui.AndroidCalendarsViewModel
import app.zentalin.common.ui.base.BaseActivity
import app.zentalin.common.ui.transparentEdgeToEdge
import app.zentalin.common.utils.checkAllPermissionsState
import app.zentalin.event.data.androidCalendarPermissions
import app.zentalin.main.di.appModuleInstance

/**
 * Widget configuration screen. Lets the user pick which calendars the widget should render.
 *
 * The result is set to `RESULT_OK` with the widget id right away; without a valid widget id
 * the activity finishes immediately.
 */
class WidgetSettingsActivity : BaseActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    intent.putExtra("modalActivity", true)
    transparentEdgeToEdge()
    super.onCreate(savedInstanceState)

    val appWidgetId = intent.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID,
    )

    // The result is set before any UI exists, so leaving by back press still reports RESULT_OK for
    // this widget.
    setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId))

    // Without an id there is no widget state to edit, so the activity closes before building any
    // UI.
    if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish()
      return
    }

    setContent {
      val viewModel: WidgetSettingsViewModel = viewModel(
              factory = viewModelFactory {
                initializer {
                  // It is passed applicationContext rather than the activity, so the view model,
                  // which survives configuration changes, does not hold the activity.
                  WidgetSettingsViewModel.Factory(appModuleInstance).create(appWidgetId, applicationContext)
                }
              },
      )

      val androidCalendarsViewModel: AndroidCalendarsViewModel = viewModel(
              factory = viewModelFactory {
                initializer {
                  // Read-only Android calendars are listed, and the permission state is read once,
                  // when this view model is first created.
                  AndroidCalendarsViewModel.Factory.create(
                          appModule = appModuleInstance,
                          initialPermissionState = checkAllPermissionsState(
                                  permissions = androidCalendarPermissions,
                          ),
                          includeReadOnly = true,
                  )
                }
              },
      )

      WidgetSettingsScreen(
              widgetSettingsViewModel = viewModel,
              androidCalendarsViewModel = androidCalendarsViewModel,
      )
    }
  }
}
