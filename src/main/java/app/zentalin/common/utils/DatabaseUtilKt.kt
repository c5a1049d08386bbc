/*
 * Exposes DatabaseUtil to Compose through a composition local that errors unless provided, and to
 * any Context via databaseUtil().
 */
@file:JvmName("DatabaseUtilKt")

package app.zentalin.common.utils

import android.content.Context
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalDatabaseUtil: ProvidableCompositionLocal<DatabaseUtil> = compositionLocalOf<DatabaseUtil> { error("Database util not provided") }

fun Context.databaseUtil() = DatabaseUtil.get(this)
