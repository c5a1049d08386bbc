/*
 * User-Agent string built from the device's Android API level and the bundled OkHttp version.
 */
package app.zentalin.common.data.rest

import android.os.Build

import okhttp3.OkHttp

val USER_AGENT = "Zentalin/2026.31 (app.zentalin; build:26312; Android ${Build.VERSION.SDK_INT})  okhttp/${OkHttp.VERSION}"
