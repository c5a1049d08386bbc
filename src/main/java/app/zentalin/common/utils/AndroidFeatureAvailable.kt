package app.zentalin.common.utils

import android.os.Build

/**
 * Test whether this Android phone supports the specific feature.
 */
fun androidFeatureAvailable(androidFeature: AndroidFeature): Boolean {
    // True when the running SDK level is equal to or above the feature's minimum.
    return Build.VERSION.SDK_INT >= androidFeature.minSdk
}
