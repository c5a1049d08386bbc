/*
 * Renders text as a QR code bitmap. generateQRCode encodes the text with ZXing on the IO
 * dispatcher into a BitMatrix, then convertBitMatrixToBitmap paints every module in the foreground
 * or background color; a WriterException yields null instead.
 */
package app.zentalin.sharing.domain

import android.graphics.Bitmap

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object QRCodeGenerator {

    suspend fun generateQRCode(
        text: String,
        size: Int,
        foregroundColor: Int,
        backgroundColor: Int,
        errorCorrectionLevel: ErrorCorrectionLevel
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            try {
                // UTF-8 lets non-ASCII text encode, and MARGIN 1 keeps a one-module quiet zone
                // around the code.
                val hints = hashMapOf<EncodeHintType, Any>().apply {
                    put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel)
                    put(EncodeHintType.CHARACTER_SET, "UTF-8")
                    put(EncodeHintType.MARGIN, 1)
                }

                val writer = QRCodeWriter()
                val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, size, size, hints)

                convertBitMatrixToBitmap(bitMatrix, foregroundColor, backgroundColor)
            } catch (e: WriterException) {
                e.printStackTrace()
                null
            }
        }
    }

    /**
     * suspendCoroutine resumes inside its own block, so the loop runs synchronously on the
     * caller's dispatcher, which is IO when called from generateQRCode.
     */
    internal suspend fun convertBitMatrixToBitmap(
        bitMatrix: BitMatrix,
        foregroundColor: Int,
        backgroundColor: Int
    ): Bitmap = suspendCoroutine { continuation ->
        val width = bitMatrix.width
        val height = bitMatrix.height
        // One ARGB int per pixel: a 512 by 512 matrix needs 262,144 entries, about 1 MB.
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (bitMatrix.get(x, y)) foregroundColor else backgroundColor
            }
        }

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, width, 0, 0, width, height)
        }
        continuation.resume(bitmap)
    }
}
