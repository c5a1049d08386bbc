/*
 * Extends DetailsImageBase with one text label and a flag marking that label as numeric.
 */
package app.zentalin.view

import app.zentalin.util.ViewUtil

class DetailsImageShiftSmall internal constructor(color: Int, viewUtil: ViewUtil) :
        DetailsImageBase(color, viewUtil) {
    var text1: String = ""
    var text1isNumber = false
}
