/*
 * Read-only contract for a device's id, push token, locale and app version.
 */
package app.zentalin.db

interface Device {

    fun deviceId(): String
    fun pushToken(): String
    fun locale(): String
    fun appVersion(): String

}
