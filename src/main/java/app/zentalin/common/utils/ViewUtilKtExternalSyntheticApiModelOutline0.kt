/*
 * Declares an abstract class with no members or behaviour.
 */
package app.zentalin.common.utils

abstract class ViewUtilKtExternalSyntheticApiModelOutline0
