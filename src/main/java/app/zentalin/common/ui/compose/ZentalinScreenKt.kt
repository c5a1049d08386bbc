/*
 * Wraps screen content in the app theme and provides the app module's shared utilities through
 * composition locals. initAppModule is called from the context first, and the module is then read
 * back from the module-level instance, so that read must come after the call. When the hosting
 * activity is modal, push-style navigation becomes sheet-style. The configuration passed down gets
 * the default locale when the current one has none.
 */
package app.zentalin.common.ui.compose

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

@Composable
fun ZentalinScreen(
    mode: ThemeMode = determineThemeMode(),
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val activity = LocalActivity.current

    // remember runs this block only on the first composition of this call. appModuleInstance is
    // read right after it, so the call has to come first.
    remember {
        initAppModule(context)
    }
    val appModule = appModuleInstance

    // Determine appropriate navigation context
    // If currently in PushNavigationContext but running in a modal Activity,
    // use SheetNavigationContext instead
    val currentNavContext = LocalNavigationContextSource.current
    // Only a push context inside a modal activity is swapped. A null activity or any other context
    // passes through unchanged.
    val effectiveNavContext = if (currentNavContext == PushNavigationContext &&
        activity != null &&
        isModalActivity(activity)
    ) {
        SheetNavigationContext
    } else {
        currentNavContext
    }

    ZentalinTheme(mode = mode) {
        // These locals are provided inside the theme, so ZentalinTheme itself still reads the
        // outer configuration and navigation context.
        CompositionLocalProvider(
            LocalConfiguration provides getSafeConfiguration(),
            LocalAppModule provides appModule,
            LocalViewUtil provides ViewUtil.get(context),
            LocalCalUtil provides appModule.calendarModule.calUtil,
            LocalRecurrenceUtil provides appModule.recurrenceUtil,
            LocalDatabaseUtil provides appModule.databaseUtil,
            LocalNotificationCenter provides appModule.notificationCenter,
            LocalPreferences provides appModule.preferences,
            LocalNavigationContextSource provides effectiveNavContext,
        ) {
            content()
        }
    }
}

@Composable
fun getSafeConfiguration(): Configuration {
    val configuration = LocalConfiguration.current
    val safeConfiguration = remember {
        // With an empty locale list, a copy gets the JVM default locale and the original is left
        // as it is. Otherwise the original is returned.
        val loc = if (configuration.locales.isEmpty()) {
            val fallbackLocale = Locale.getDefault()
            val configCopy = Configuration(configuration)
            configCopy.setLocale(fallbackLocale)
            configCopy
        } else {
            configuration
        }
        loc
    }
    return safeConfiguration
}
