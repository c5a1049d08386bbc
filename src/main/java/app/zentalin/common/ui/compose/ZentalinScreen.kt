/*
 * Wraps screen content: it sets up the app module, picks the navigation context, applies the
 * theme, and hands the app's shared utilities, preferences and notification center to content
 * through composition locals. Its configuration helper supplies a configuration with at least one
 * locale when first composed.
 */
package app.zentalin.common.ui.compose

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import app.zentalin.common.domain.notificationcenter.LocalNotificationCenter
import app.zentalin.common.ui.components.bars.LocalNavigationContextSource
import app.zentalin.common.ui.components.bars.PushNavigationContext
import app.zentalin.common.ui.components.bars.SheetNavigationContext
import app.zentalin.common.ui.theme.ZentalinTheme
import app.zentalin.common.ui.theme.ThemeMode
import app.zentalin.common.ui.theme.determineThemeMode
import app.zentalin.common.ui.theme.isModalActivity
import app.zentalin.common.utils.LocalCalUtil
import app.zentalin.common.utils.LocalDatabaseUtil
import app.zentalin.common.utils.LocalPreferences
import app.zentalin.common.utils.LocalRecurrenceUtil
import app.zentalin.common.utils.LocalViewUtil
import app.zentalin.common.utils.ViewUtil
import app.zentalin.main.di.LocalAppModule
import app.zentalin.main.di.appModuleInstance
import app.zentalin.main.di.initAppModule
import java.util.Locale

// Returns the current configuration, falling back to the default locale when it has none
val safeConfiguration: Configuration
    @Composable get() {
    val configuration = LocalConfiguration.current
    // With an empty locale list, a copy is given Locale.getDefault(); otherwise the current
    // configuration is passed through as it is.
    return remember {
        if (configuration.locales.isEmpty) {
            Configuration(configuration).apply { setLocale(Locale.getDefault()) }
        } else {
            configuration
        }
    }
}

@Composable
fun ZentalinScreen(
    mode: ThemeMode = determineThemeMode(),
    content: @Composable () -> Unit,
) {
    val context: Context = LocalContext.current
    val activityContext: Activity? = LocalActivity.current
    // remember runs initAppModule only on this screen's first composition; it comes before
    // appModuleInstance is read on the next line.
    remember { initAppModule(context) }
    val module = appModuleInstance

    // An inherited push context becomes a sheet context when the hosting activity is modal; any
    // other context, or a missing activity, keeps the inherited value.
    var navContext = LocalNavigationContextSource.current
    if (navContext == PushNavigationContext && activityContext != null && activityContext.isModalActivity()) {
        navContext = SheetNavigationContext
    }

    ZentalinTheme(mode) {
        // Provided inside ZentalinTheme, so content sees both the theme and these values.
        CompositionLocalProvider(
            LocalConfiguration provides safeConfiguration,
            LocalAppModule provides module,
            LocalViewUtil provides ViewUtil.get(context),
            LocalCalUtil provides module.calendarModule.calUtil,
            LocalRecurrenceUtil provides module.recurrenceUtil,
            LocalDatabaseUtil provides module.databaseUtil,
            LocalNotificationCenter provides module.notificationCenter,
            LocalPreferences provides module.preferences,
            LocalNavigationContextSource provides navContext,
        ) {
            content()
        }
    }
}
