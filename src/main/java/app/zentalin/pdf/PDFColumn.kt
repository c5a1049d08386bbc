/*
 * Lists the rows and columns that the PDF export can show or skip. Each id is one more than the
 * entry before it, so ROW_SWITCH is 0 and ROW_TEXT is 18.
 */
package app.zentalin.pdf

enum class PDFColumn(val id: Int) {
    ROW_SWITCH(0),
    ROW_PDF(ROW_SWITCH.id + 1),
    ROW_ROWS_TITLE(ROW_PDF.id + 1),
    ROW_RANGE(ROW_ROWS_TITLE.id + 1),
    ROW_SHIFTS(ROW_RANGE.id + 1),
    ROW_EVENTS(ROW_SHIFTS.id + 1),
    ROW_ICON(ROW_EVENTS.id + 1),
    ROW_TIME(ROW_ICON.id + 1),
    ROW_TITLE(ROW_TIME.id + 1),
    ROW_LOCATION(ROW_TITLE.id + 1),
    ROW_NOTES(ROW_LOCATION.id + 1),
    ROW_BREAK(ROW_NOTES.id + 1),
    ROW_DURATION(ROW_BREAK.id + 1),
    ROW_EMPTY(ROW_DURATION.id + 1),
    ROW_LOGO(ROW_EMPTY.id + 1),
    ROW_HEADER_TITLE(ROW_LOGO.id + 1),
    ROW_HEADER_LINES(ROW_HEADER_TITLE.id + 1),
    ROW_FOOTER(ROW_HEADER_LINES.id + 1),
    ROW_TEXT(ROW_FOOTER.id + 1),
    /**
     * ROW_DAY and ROW_WEEKDAY reuse ROW_TEXT's id (18), so the id alone cannot tell these three
     * apart.
     */
    ROW_DAY(ROW_TEXT.id),
    ROW_WEEKDAY(ROW_TEXT.id);
}
