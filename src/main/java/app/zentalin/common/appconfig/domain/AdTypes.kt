/*
 * Enumerates the three ad policy modes an app config can select.
 */
package app.zentalin.common.appconfig.domain

enum class AdTypes {
    Always,
    Never,
    CloudSyncOnly
}
