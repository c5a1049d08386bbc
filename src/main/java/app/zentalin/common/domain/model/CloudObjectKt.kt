/*
 * Builds a text key from both timestamps, so a change to either one changes the key.
 */
@file:JvmName("CloudObjectKt")

package app.zentalin.common.domain.model

fun CloudObject.modificationId(): String {
    return "${localLastModified.toString()}_${cloudLastModified.toString()}"
}
