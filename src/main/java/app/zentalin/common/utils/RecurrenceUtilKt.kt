/*
 * Supplies a RecurrenceUtil to Compose code and fails with an error when read without a provider.
 */
@file:JvmName("RecurrenceUtilKt")

package app.zentalin.common.utils

import androidx.compose.runtime.compositionLocalOf

val LocalRecurrenceUtil =
    compositionLocalOf<RecurrenceUtil> { error("Recurrence util was not provided") }
