/*
 * Timestamp helpers for objects that follow the synced-object contract.
 */
package app.zentalin.cloud.data.rest

import app.zentalin.common.utils.timeIntervalSince1970

import java.util.Date

/**
 * A null updatedAt falls back to the Unix epoch, Date(0).
 */
fun CloudObjectJson.cloudLastModified(): Double =
    (updatedAt ?: Date(0)).timeIntervalSince1970().value

fun CloudObjectJson.localLastModified(): Double = 0.0
