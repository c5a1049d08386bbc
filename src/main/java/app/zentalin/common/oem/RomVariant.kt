/*
 * Works out the device's vendor ROM once, on first access, by querying system properties through
 * getprop in a fixed order and finally checking the build manufacturer for Samsung. The first
 * check that matches decides the result, and the value is cached for the rest of the process.
 */
package app.zentalin.common.oem

import android.os.Build
import java.io.BufferedReader
import java.io.InputStreamReader

enum class RomVariant {
    MIUI, EMUI, FLYME, OPPO, VIVO, SAMSUNG, OTHER
}

val deviceRomVariant by lazy {
    when {
        checkSystemProperty("ro.miui.ui.version.name") -> RomVariant.MIUI
        checkSystemProperty("ro.build.version.emui") -> RomVariant.EMUI
        // Unlike the other property checks, this one also needs the value to contain "flyme" in
        // any letter case; a non-empty value alone does not match.
        checkSystemProperty("ro.build.display.id", "flyme") -> RomVariant.FLYME
        checkSystemProperty("ro.build.version.opporom") -> RomVariant.OPPO
        checkSystemProperty("ro.vivo.os.version") -> RomVariant.VIVO
        isSamsung() -> RomVariant.SAMSUNG
        else -> RomVariant.OTHER
    }
}

private fun checkSystemProperty(key: String, keyword: String = ""): Boolean {
    var reader: BufferedReader? = null
    return try {
        val process = Runtime.getRuntime().exec("getprop $key")
        reader = BufferedReader(InputStreamReader(process.inputStream))
        val line = reader.readLine()
        process.destroy()
        // Only the first output line is inspected; a missing or empty line counts as absent, and
        // any exception while starting the process or reading its output yields false.
        line != null && line.isNotEmpty() &&
                (keyword.isEmpty() || line.contains(keyword, ignoreCase = true))
    } catch (_: Exception) {
        false
    } finally {
        reader?.close()
    }
}

private fun isSamsung(): Boolean {
    return Build.MANUFACTURER.contains("samsung", ignoreCase = true)
}
