/*
 * Response model holding a single flag that tells whether cloud data exists.
 */
package app.zentalin.common.data.rest

data class HasCloudDataResponse(
    val hasCloudData: Boolean,
)
