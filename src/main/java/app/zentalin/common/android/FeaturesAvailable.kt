/*
 * Reports whether the device's SDK level meets a feature's minimum.
 */
package app.zentalin.common.android

import android.os.Build

fun androidFeatureAvailable(androidFeature: AndroidFeature): Boolean =
    Build.VERSION.SDK_INT >= androidFeature.minSdk
