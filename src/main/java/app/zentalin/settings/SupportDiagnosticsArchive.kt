/*
 * Zips the app's preferences and database folders into one archive in the cache directory, doing
 * the file work on the IO dispatcher; makeZipFile owns the single ZipOutputStream, and
 * addDirectory writes each folder's files into it under a top-level folder name.
 */
package app.zentalin.settings

import android.content.Context
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object SupportDiagnosticsArchive {

    /**
     * Creates a zip file of `shared_prefs` and `databases` (recursively) under [Context.getCacheDir].
     */
    suspend fun makeZipFile(context: Context): File = withContext(Dispatchers.IO) {
        val baseDir = File(context.applicationInfo.dataDir)
        val target = File(context.cacheDir, "Zentalin-Diagnostics.zip")
        // Any archive left by an earlier call is removed first; the delete result is ignored, so a
        // missing file is not an error.
        target.delete()

        ZipOutputStream(BufferedOutputStream(FileOutputStream(target), 8192)).use { zip ->
            addDirectory(zip, File(baseDir, "shared_prefs"), "Preferences")
            addDirectory(zip, File(baseDir, "databases"), "Databases")
        }

        target
    }

    private fun addDirectory(zip: ZipOutputStream, directory: File, zipFolderName: String) {
        // A missing folder adds no entries, so the zip can be empty if neither folder exists.
        if (!directory.isDirectory) return

        directory.walkTopDown()
            .filter { it.isFile }
            .forEach { file ->
                val relativePath = file.relativeTo(directory).invariantSeparatorsPath
                // invariantSeparatorsPath always uses '/', so databases/sub/a.db becomes the entry
                // Databases/sub/a.db.
                val entryName = "$zipFolderName/$relativePath"
                zip.putNextEntry(ZipEntry(entryName))
                file.inputStream().use { input ->
                    input.copyTo(zip)
                }
                zip.closeEntry()
            }
    }
}
