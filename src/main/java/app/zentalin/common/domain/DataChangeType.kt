/*
 * Marks a data change as a Create or an Update.
 */
package app.zentalin.common.domain

enum class DataChangeType { Create, Update }
