/*
 * Process-wide singleton, created lazily, that holds a least-recently-used bitmap cache keyed by
 * ImageCacheKey. Its budget and each entry's weight are counted in kilobytes.
 */
package app.zentalin.common.utils

import android.graphics.Bitmap
import android.util.LruCache

class ImageCacheUtil private constructor() {
    private var maxCacheSize: Int // kilobytes
    private var cacheStock: LruCache<ImageCacheKey, Bitmap>

    private object Holder { val INSTANCE = ImageCacheUtil() }

    companion object {
        val instance: ImageCacheUtil by lazy { Holder.INSTANCE }
    }

    init {
        // One eighth of the maximum heap in KB; for example, a 256 MiB heap gives 262144 / 8 =
        // 32768 KB.
        maxCacheSize = (Runtime.getRuntime().maxMemory() / 1024).toInt() / 8
        cacheStock = object : LruCache<ImageCacheKey, Bitmap>(maxCacheSize) {
            // Integer division means a bitmap under 1024 bytes weighs 0 and never counts toward
            // eviction.
            override fun sizeOf(key: ImageCacheKey, value: Bitmap): Int {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return value.byteCount / 1024
            }
        }

    }

    fun get(key: ImageCacheKey): Bitmap? {
        return cacheStock[key]
    }

    fun put (key: ImageCacheKey, image: Bitmap) {
        cacheStock.put(key, image)
    }
}
