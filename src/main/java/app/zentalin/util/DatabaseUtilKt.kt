@file:JvmName("DatabaseUtilKt")

package app.zentalin.util

import android.content.Context

/**
 * Every caller gets the instance managed by DatabaseUtil's SingletonHolder.
 */
fun Context.databaseUtil() = DatabaseUtil.get(this)
