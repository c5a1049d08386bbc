/*
 * Read view of a cloud object report's title, type, order and settings.
 */
package app.zentalin.db

interface Report : CloudObject {

    fun autoCreated(): Boolean

    fun config(): String

    fun skipTemplates(): List<String>

    fun sortOrder(): Int

    fun title(): String

    fun type(): String
}
