/*
 * Base class giving subclasses one shared instance built from the first get argument.
 */
package app.zentalin.util

// Lazily creates a single instance on first access, using double-checked locking.
abstract class SingletonHolder<out T : Any, in A>(creator: (A?) -> T) {
    private var creator: ((A?) -> T)? = creator

    /**
     * Volatile lets the unlocked first read see an instance published by another thread.
     */
    @Volatile
    private var instance: T? = null

    fun get(arg: A?): T {
        val i = instance
        if (i != null) {
            return i
        }

        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                // Dropping creator frees the lambda and its captures; later arguments to get are
                // ignored.
                creator = null
                created
            }
        }
    }
}
