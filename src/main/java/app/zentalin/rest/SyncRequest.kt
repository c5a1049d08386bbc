/*
 * Sync request body with an optional lastSync string, serialized by Gson.
 */
package app.zentalin.rest

data class SyncRequest(val lastSync: String?)
