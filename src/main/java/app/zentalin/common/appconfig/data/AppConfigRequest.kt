/*
 * Holds the values for an app config request; userId may stay null.
 */
package app.zentalin.common.appconfig.data

data class AppConfigRequest(
    val country: String,
    val didUseCloudSync: Boolean,
    val usageDays: Int,
    val installDate: String,
    val appId: String,
    val userId: String? = null,
    val appVersion: Int,
)
