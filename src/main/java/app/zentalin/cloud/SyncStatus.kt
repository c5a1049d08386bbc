/*
 * Sync states, each carrying its lowercase string form as value.
 */
package app.zentalin.cloud

enum class SyncStatus(val value: String) {
    active("active"),
    not_active("not_active"),
    error("error"),
}
