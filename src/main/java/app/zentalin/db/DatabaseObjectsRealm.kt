/*
 * Joins local and cloud last-modified times with an underscore, e.g. "0.0_0.0".
 */
package app.zentalin.db

fun CloudObject.modificationId(): String {
    return "${localLastModified()}_${cloudLastModified()}"
}
