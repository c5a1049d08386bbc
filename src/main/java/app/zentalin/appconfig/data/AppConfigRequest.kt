/*
 * Fields sent when fetching a config; userId is null without stored sync info.
 */
package app.zentalin.appconfig.data

data class AppConfigRequest(
    val country: String,
    val didUseCloudSync: Boolean,
    val usageDays: Int,
    val installDate: String,
    val appId: String,
    val userId: String? = null,
)
