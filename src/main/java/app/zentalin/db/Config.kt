/*
 * Exposes the stored last-synced value as a nullable string.
 */
package app.zentalin.db

interface Config {
    fun lastSynced(): String?
}
