/*
 * Names PDF date ranges by stable integer codes that can be looked up.
 */
package app.zentalin.pdf

enum class PdfRange (val value: Int){
    custom  (0), // date range
    month   (1),
    year    (2);

     companion object {
        /**
         * Returns null for any code with no match.
         */
        fun fromInt(value: Int) = PdfRange.values().firstOrNull { it.value == value }
    }
}
