/*
 * Puts a preferences key on the clipboard as plain text, using the key as its label.
 */
package app.zentalin.devtools.ui

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

internal suspend fun copyKeyToClipboard(clipboard: Clipboard, key: String) {
    clipboard.setClipEntry(ClipEntry(ClipData.newPlainText(key, key)))
}
