/*
 * Gives the build's default backend URL: the stage URL for stage builds, otherwise production.
 */
@file:JvmName("ServerUriProviderKt")

package app.zentalin.cloud

import app.zentalin.BuildConfig
import app.zentalin.common.utils.Constants

fun defaultBackendUrl(): String = when {
    BuildConfig.STAGE -> Constants.STAGE_URL
    else -> Constants.PROD_URL
}
