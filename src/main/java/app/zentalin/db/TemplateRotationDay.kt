/*
 * Links a day number to the list of template ids for it.
 */
package app.zentalin.db

interface TemplateRotationDay {
    fun day(): Int
    fun templateIds(): List<String>
}
