/*
 * Places a border line outside, inside or centered on an edge.
 */
package app.zentalin.common.ui.compose

enum class BorderOrientation {
    Outside, Inside, Center
}
