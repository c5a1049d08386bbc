package app.zentalin.purchase.verification.domain

import android.content.Context

import app.zentalin.devtools.DevSettingsPreferences
import app.zentalin.devtools.developerSettingsEnabled
import app.zentalin.common.utils.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

/**
 * A helper to read and observe the "Is Pro?" status.
 */
class ProFeaturesActiveUseCase(
    private val prefs: Preferences,
    private val devPrefs: DevSettingsPreferences,
) {

    /**
     * Reads both preferences once, so the result does not follow later changes.
     */
    fun get(): Boolean = evalPro(
        proFeatures = prefs.proFeaturesActive,
        forceProFeatures = devPrefs.forceProFeatures,
    )

    fun observe(): Flow<Boolean> {
        // combine emits only after both flows have emitted once, then again whenever either one
        // changes.
        return prefs.proFeaturesActiveFlow.combine(devPrefs.forceProFeaturesFlow) { active, forced ->
            evalPro(
                proFeatures = active,
                forceProFeatures = forced,
            )
        }
    }

    /**
     * Evaluates if pro features should be considered as active. If developer settings are
     * enabled, the "force" function can additionally unlock the pro features.
     *
     * Hence, for normal users this function will return [proFeatures], while
     * for developers the pro features will be locked only if both [proFeatures] and
     * [forceProFeatures] are false.
     *
     * @param proFeatures "Pro" status based on Shared Prefs
     * @param forceProFeatures Forced "Pro" status
     */
    private fun evalPro(
        proFeatures: Boolean,
        forceProFeatures: Boolean,
    ): Boolean {
        // If developer tools are NOT enabled, return the actual pro status.
        return if (!developerSettingsEnabled()) {
            // Toggling developer settings alone does not make observe() emit. The new state
            // applies on the next emission of either preference.
            proFeatures
        }
        else
        {
            // Developer tools ARE enabled. The override switch or the actual status unlocks Pro.
            forceProFeatures || proFeatures
        }
    }

    companion object {
        /**
         * For callers without a module. Each call builds a new instance instead of sharing the
         * module's one.
         */
        fun get(context: Context): ProFeaturesActiveUseCase {
            return ProFeaturesActiveUseCase(
                prefs = Preferences.get(context),
                devPrefs = DevSettingsPreferences.get(context)
            )
        }
    }
}
