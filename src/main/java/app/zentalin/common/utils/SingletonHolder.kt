/*
 * Lazily builds one shared instance from the first argument passed to get.
 */
package app.zentalin.common.utils

abstract class SingletonHolder<out T : Any, in A>(creator: (A) -> T) {
    private var creator: ((A) -> T)? = creator
    @Volatile private var instance: T? = null

    operator fun get(arg: A): T {
        val i = instance

        if (i != null) {
            return i
        }

        // The lock is taken only while the instance is unset, and the re-check inside it lets
        // creator run once before it is dropped.
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator!!(arg)
                instance = created
                creator = null
                created
            }
        }
    }
}
