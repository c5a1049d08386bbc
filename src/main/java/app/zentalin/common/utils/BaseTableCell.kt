/*
 * Holds an immutable pair of integers, a cell id and a type, for a table cell.
 */
package app.zentalin.common.utils

class BaseTableCell(val cellId: Int, val type: Int)
