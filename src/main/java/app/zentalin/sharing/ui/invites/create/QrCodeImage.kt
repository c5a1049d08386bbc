/*
 * Shows a string as a QR code image in Compose, generating the bitmap in a keyed effect and
 * holding the bitmap, a loading flag and a retry counter in remembered state. The effect reruns
 * when the text, size or retry counter changes, and the Box then shows a spinner, the bitmap or a
 * retry button based on that state.
 */
package app.zentalin.sharing.ui.invites.create

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.keepScreenOn
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.zentalin.common.ui.theme.Theme
import app.zentalin.common.utils.Log

/**
 * Generates a QR code for [text] and displays it.
 *
 * Shows a progress indicator while generating and a retry button if generation fails.
 */
@Composable
fun QRCodeImage(
    text: String,
    modifier: Modifier = Modifier,
    foregroundColor: Color = Theme.colors.textPrimary,
    backgroundColor: Color = Theme.colors.background,
    size: Int = 512,
) {
    var qrBitmap by remember { mutableStateOf<android.graphics.Bitmap?>(null) }
    var isLoading by remember { mutableStateOf(false) }
    // The effect is keyed on this counter, so each tap on the retry button raises it by one and
    // restarts generation with the same text.
    var retryCount by remember { mutableIntStateOf(0) }

    // Dynamically generate QR code based on text content
    LaunchedEffect(text, size, retryCount) {
        // With blank text nothing is generated and the flag stays false, so the retry button
        // appears and each tap ends here again.
        if (text.isBlank()) return@LaunchedEffect

        isLoading = true
        try {
            val bitmap =
                app.zentalin.sharing.domain.QRCodeGenerator.generateQRCode(
                    text = text,
                    size = size,
                    foregroundColor = foregroundColor.toArgb(),
                    backgroundColor = backgroundColor.toArgb(),
                    errorCorrectionLevel = com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.M,
                )
            // A null result is stored too, which leads the Box to show the retry button.
            qrBitmap = bitmap
            if (bitmap == null) {
                Log.d("Failed to generate QR code")
            }
        } catch (e: Exception) {
            Log.d("Error generating QR code: ${e.message}")
        } finally {
            // Runs on success, exception or cancellation, so the spinner never stays up after the
            // attempt ends.
            isLoading = false
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        when {
            // Checked first, so the spinner covers any bitmap kept from an earlier run.
            isLoading -> {
                CircularProgressIndicator(
                    modifier =
                        Modifier
                            .size(48.dp)
                            .align(Alignment.Center),
                )
            }
            qrBitmap != null -> {
                // Keeps the screen on while the code is displayed.
                Image(
                    bitmap = qrBitmap!!.asImageBitmap(),
                    contentDescription = "QR Code: $text",
                    modifier = Modifier.keepScreenOn(),
                    contentScale = ContentScale.FillWidth,
                )
            }
            else -> {
                TextButton({ retryCount++ }) {
                    Text(
                        text = "QR-Code konnte nicht erstellt werden. Tippen Sie zum Retry!",
                        color = Theme.colors.textPrimary,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }
    }
}
