package app.zentalin.cloud.data

/**
 * Generic handler for converting the results from cloud create or update
 * endpoints into local database updates.
 *
 * @param uuids Local UUIDs of entities that were sent to cloud
 * @param getLocalLastModified Function to get local lastModified timestamp
 * @param modificationIds Map of UUID to cloud-assigned modification ID
 * @param updateCloudId Function to set the cloudId (Always "1")
 * @param updateCloudInSync Function to set the cloudInSync flag
 */
suspend fun updateAfterCloudCreateOrUpdateLoop(
    uuids: List<String>,
    getLocalLastModified: suspend (String) -> Double?,
    modificationIds: Map<String, Double>,
    updateCloudId: suspend (String, String) -> Unit,
    updateCloudInSync: suspend (String, Boolean) -> Unit
) {
    for (uuid in uuids) {
        // A UUID with no local timestamp gets neither cloudId nor cloudInSync written.
        val localLastModified = getLocalLastModified(uuid) ?: continue
        // A UUID missing from the map still gets cloudId "1" but is marked out of sync. The Double
        // comparison is exact.
        val modificationId = modificationIds[uuid]
        
        // Set cloudId to "1"
        updateCloudId(uuid, "1")
        
        // In sync only if the modification ID matches the local lastModified
        if (modificationId != null && modificationId == localLastModified) {
            updateCloudInSync(uuid, true)
        } else {
            updateCloudInSync(uuid, false)
        }
    }
}
