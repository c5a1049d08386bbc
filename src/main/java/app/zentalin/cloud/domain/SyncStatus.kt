/*
 * Names the sync states, each carrying its lowercase string value.
 */
package app.zentalin.cloud.domain

enum class SyncStatus (val value: String) {
    active("active"),
    not_active("not_active"),
    error ("error")
}
