/*
 * Lets Gson read the response's ad mode strings into enum values.
 */
package app.zentalin.appconfig.data

import com.google.gson.annotations.SerializedName

enum class AdsTypeResponse {
    @SerializedName("always") Always,
    @SerializedName("never") Never,
    @SerializedName("cloudSyncActive") CloudSyncActive,
}
