package app.zentalin.pdf

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.PdfDocument
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor
import java.io.ByteArrayOutputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.OutputStream
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Host part for the PDF tests: the platform's PDF writer (Skia) and reader (pdfium) are native and Robolectric has
 * neither. The writer here keeps each page's size and writes a valid PDF of blank pages of those sizes (what the app
 * draws on a page's canvas is not kept); the reader finds the pages and their sizes in such a file and renders them
 * blank white.
 */
object PdfHost {

    private val documents = mutableMapOf<Long, MutableList<Pair<Int, Int>>>()
    private val canvases = mutableListOf<Canvas>()
    private var next = 1L

    /** A PDF 1.4 file with one empty page per size (points). */
    fun pdf(pages: List<Pair<Int, Int>>): ByteArray {
        val out = ByteArrayOutputStream()
        val offsets = mutableListOf<Int>()
        fun obj(body: String) { offsets += out.size(); out.write("${offsets.size} 0 obj\n$body\nendobj\n".toByteArray()) }
        out.write("%PDF-1.4\n".toByteArray())
        obj("<< /Type /Catalog /Pages 2 0 R >>")
        obj("<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${3 + it} 0 R" }}] /Count ${pages.size} >>")
        for ((w, h) in pages) obj("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $w $h] /Resources << >> >>")
        val xref = out.size()
        out.write("xref\n0 ${offsets.size + 1}\n0000000000 65535 f \n".toByteArray())
        for (o in offsets) out.write("%010d 00000 n \n".format(o).toByteArray())
        out.write("trailer\n<< /Size ${offsets.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n".toByteArray())
        return out.toByteArray()
    }

    /** The page sizes of a PDF file written by [pdf]. */
    fun pages(bytes: ByteArray): List<Pair<Int, Int>> {
        val text = String(bytes, Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("file not in PDF format or corrupted")
        return Regex("""/Type /Page /Parent \d+ 0 R /MediaBox \[0 0 (\d+) (\d+)]""").findAll(text)
            .map { it.groupValues[1].toInt() to it.groupValues[2].toInt() }.toList()
    }

    @Implements(PdfDocument::class)
    class Writer {
        @Implementation
        protected fun nativeCreateDocument(): Long = synchronized(documents) { (next++).also { documents[it] = mutableListOf() } }

        @Implementation
        protected fun nativeFinishPage(document: Long) {}

        @Implementation
        protected fun nativeWriteTo(document: Long, out: OutputStream, chunk: ByteArray) =
            out.write(pdf(synchronized(documents) { documents.getValue(document).toList() }))

        @Implementation
        protected fun nativeClose(document: Long) {
            synchronized(documents) { documents.remove(document) }
        }

        companion object {
            /** Keeps the page's size; the page is drawn on a canvas of its size, whose native handle the page's canvas takes. */
            @JvmStatic
            @Implementation
            fun nativeStartPage(document: Long, width: Int, height: Int, left: Int, top: Int, right: Int, bottom: Int): Long {
                val canvas = Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
                synchronized(documents) { documents.getValue(document).add(width to height); canvases += canvas }
                return Canvas::class.java.getDeclaredMethod("getNativeCanvasWrapper").invoke(canvas) as Long
            }
        }
    }

    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    class Reader {
        private var sizes: List<Pair<Int, Int>> = listOf()

        @Implementation
        protected fun __constructor__() {}

        @Implementation
        fun create(input: ParcelFileDescriptor, params: LoadParams?) {
            sizes = pages(FileInputStream(input.fileDescriptor).readBytes())
        }

        @Implementation fun getNumPages(): Int = sizes.size
        @Implementation fun getPageWidth(index: Int): Int = sizes[index].first
        @Implementation fun getPageHeight(index: Int): Int = sizes[index].second
        @Implementation fun retainPage(index: Int) {}
        @Implementation fun releasePage(index: Int) {}
        @Implementation fun ensurePdfDestroyed() {}
        @Implementation fun getDocumentLinearizationType(): Int = 0
        @Implementation fun getPdfFormType(): Int = 0

        @Implementation
        fun renderPage(index: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, renderFormFields: Boolean) {
            check(index in sizes.indices)
            bitmap.eraseColor(Color.WHITE)
        }
    }
}
