package app.zentalin.common.appconfig.data

import com.google.gson.annotations.SerializedName

/**
 * Represents the possible types of ads available
 */
enum class AdsTypeResponse {

    /**
     * These names must match the JSON values; renaming a constant alone breaks parsing.
     */
    @SerializedName("always")
    Always,

    @SerializedName("never")
    Never,

    @SerializedName("cloudSyncActive")
    CloudSyncActive,
}
