/*
 * Provides one process-wide LRU bitmap cache keyed by ImageCacheKey. A private holder creates it
 * lazily, and its capacity is measured in kilobytes.
 */
package app.zentalin.util

import android.graphics.Bitmap
import android.util.LruCache

class ImageCacheUtil private constructor() {
    private var maxCacheSize = 0
    private var cacheStock: LruCache<ImageCacheKey, Bitmap>

    operator fun get(key: ImageCacheKey): Bitmap? {
        return cacheStock[key]
    }

    fun put(key: ImageCacheKey, bitmap: Bitmap) {
        cacheStock.put(key, bitmap)
    }

    private object HOLDER {
        val INSTANCE = ImageCacheUtil()
    }

    companion object {
        val instance: ImageCacheUtil by lazy { HOLDER.INSTANCE }
    }

    init {
        // The capacity is an eighth of the heap limit in KB. For example, 256 MB gives 262144 KB,
        // and an eighth of that is 32768 KB.
        maxCacheSize = (Runtime.getRuntime().maxMemory() / 1024).toInt() / 8
        cacheStock = object : LruCache<ImageCacheKey, Bitmap>(maxCacheSize) {
            override fun sizeOf(key: ImageCacheKey, value: Bitmap): Int {
                // Reporting KB keeps the units matched with maxCacheSize. A bitmap under 1 KB
                // counts as 0.
                return value.byteCount / 1024
            }
        }
    }
}
