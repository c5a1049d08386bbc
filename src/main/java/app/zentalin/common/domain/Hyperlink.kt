/*
 * Holds a label and a url as a value. Equality compares both strings, the hash folds the url into
 * the label's hash with 31, and toString prints both.
 */
package app.zentalin.common.domain

/** Represent a hyper link. */
class Hyperlink(
    val label: String,
    val url: String,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Hyperlink) return false

        if (label != other.label) return false
        if (url != other.url) return false

        return true
    }
    override fun hashCode(): Int {
        var result = label.hashCode()
        result = 31 * result + url.hashCode()
        return result
    }
    override fun toString(): String {
        return "Hyperlink(label=$label, url=$url)"
    }
}
