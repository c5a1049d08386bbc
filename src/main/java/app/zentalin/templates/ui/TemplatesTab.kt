/*
 * Defines the screen's tabs in control order, each with its label string resource.
 */
package app.zentalin.templates.ui

import androidx.annotation.StringRes
import app.zentalin.R

enum class TemplatesTab(@param:StringRes val label: Int) {
	Shifts(R.string.Shifts),
	Jobs(R.string.jobs),
	Rotations(R.string.Rotations),
}
