/*
 * Lists table row kinds, each with a fixed integer id; the ids skip 7.
 */
package app.zentalin.common.ui.view

enum class TableViewType(val id: Int) {
    HEADER(0),
    HEADER_TEXT(1),
    FOOTER(2),
    TEXT(3),
    SWITCH(4),
    IMAGE_TEXT(5),
    TEXT_MAP(6),
    POINT_VIEW(8)
}
