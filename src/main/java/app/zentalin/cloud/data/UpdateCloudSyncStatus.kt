package app.zentalin.cloud.data

// Items that no longer exist locally are skipped; the rest get the cloud id "1"
// and are marked in sync only when their modification id equals the local last-modified value.
suspend fun updateCloudSyncStatus(
    uuids: List<String>,
    getLocalLastModified: suspend (String) -> Double?,
    modificationIds: Map<String, Double>,
    updateCloudId: suspend (String, String) -> Unit,
    updateCloudInSync: suspend (String, Boolean) -> Unit,
) {
    for (uuid in uuids) {
        val localLastModified = getLocalLastModified(uuid) ?: continue
        val modificationId = modificationIds[uuid]
        updateCloudId(uuid, "1")
        // A uuid absent from modificationIds still gets its cloud id but is marked out of sync;
        // the match is exact Double equality.
        updateCloudInSync(
            uuid,
            modificationId != null && modificationId == localLastModified,
        )
    }
}
