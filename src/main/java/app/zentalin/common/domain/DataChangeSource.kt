/*
 * Marks a data change as coming from Cloud or User.
 */
package app.zentalin.common.domain

enum class DataChangeSource { Cloud, User }
