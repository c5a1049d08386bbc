/*
 * Returns the first deeplink kind whose prefix appears anywhere in the string.
 */
package app.zentalin.main

enum class Deeplink(
    val pathPrefix: String,
) {
    AcceptInvite("/i/"),
    OpenScreen("/open/"),
    ;

    companion object {
        fun getDeeplink(path: String): Deeplink? = entries.firstOrNull { path.contains(it.pathPrefix) }
    }
}
