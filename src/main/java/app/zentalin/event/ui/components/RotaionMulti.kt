/*
 * Holds two integer values, colorAttribute and count, both starting at zero.
 */
package app.zentalin.event.ui.components

class RotaionMulti {
    var colorAttribute: Int = 0
    var count: Int = 0
}
