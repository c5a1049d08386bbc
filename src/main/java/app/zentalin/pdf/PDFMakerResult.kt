/*
 * Carries a generated PDF's path, title, document, media size and a mutable page count.
 */
package app.zentalin.pdf

import android.graphics.pdf.PdfDocument
import android.print.PrintAttributes

class PDFMakerResult(
    val pdfPath: String,
    val pdfTitle: String,
    val pdfDocument: PdfDocument,
    val mediaSize: PrintAttributes.MediaSize,
) {
    var pageCount: Int = 0
}
