/*
 * Table row kinds, each with a fixed numeric id; the ids jump from 6 to 8.
 */
package app.zentalin.view

enum class TableViewType(val id: Int) {
    HEADER( 0),
    HEADER_TEXT(1),
    FOOTER(2),
    TEXT(3),
    SWITCH(4),
    IMAGE_TEXT(5),
    TEXT_MAP(6),
    POINT_VIEW(8),
}
