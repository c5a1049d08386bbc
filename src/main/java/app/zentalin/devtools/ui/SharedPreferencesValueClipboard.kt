/*
 * Puts any value on the clipboard as plain text through its string form; null becomes "null".
 */
package app.zentalin.devtools.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyValueToClipboard(clipboard: Clipboard, value: Any?) {
    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText("$value", "$value")))
}
