package app.zentalin.host

import android.app.LoadedApk
import android.content.pm.ApplicationInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowLoadedApk

/**
 * Host part: on a device the package's ApplicationInfo names its process (the package name unless the manifest says
 * otherwise); Robolectric leaves processName null from SDK 28 on, so WorkManager takes the app for a secondary
 * process and never runs work itself. The name is filled in as Android's package parser does. Registered for every
 * test in robolectric.properties.
 */
@Implements(value = LoadedApk::class, isInAndroidSdk = false)
class ShadowProcessLoadedApk : ShadowLoadedApk() {
    @RealObject
    private lateinit var loadedApk: LoadedApk

    @Implementation
    protected fun getApplicationInfo(): ApplicationInfo {
        val info = LoadedApk::class.java.getDeclaredField("mApplicationInfo").apply { isAccessible = true }.get(loadedApk) as ApplicationInfo
        if (info.processName == null) info.processName = info.packageName
        return info
    }
}
