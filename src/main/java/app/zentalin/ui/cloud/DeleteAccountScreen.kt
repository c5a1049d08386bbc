/*
 * Serializable singleton without fields; every decode returns this same object instead of a new
 * one.
 */
package app.zentalin.ui.cloud

import kotlinx.serialization.Serializable

@Serializable
object DeleteAccountScreen
