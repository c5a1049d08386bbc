/*
 * Sync states, each carrying its name as a string value.
 */
package app.zentalin.cloud.domain.models

enum class SyncStatus(val value: String) {
    active("active"),
    not_active("not_active"),
    error("error")
}
