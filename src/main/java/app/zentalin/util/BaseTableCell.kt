/*
 * Pairs an integer cell id with an integer type code, both fixed at construction.
 */
package app.zentalin.util

class BaseTableCell(val cellId: Int, val type: Int)
