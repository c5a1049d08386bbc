package unnamed

import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipInputStream

/**
 * Extracts a zip archive into a folder, keeping the paths of its entries: an entry
 * ".tmp/DE/2020.vu" is written to destDirectory/.tmp/DE/2020.vu. Existing files are overwritten.
 */
object UnzipUtils {

    fun unzip(zipFile: File, destDirectory: String) {
        File(destDirectory).mkdirs()
        ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(destDirectory, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    FileOutputStream(target).use { out -> zip.copyTo(out) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
    }
}
