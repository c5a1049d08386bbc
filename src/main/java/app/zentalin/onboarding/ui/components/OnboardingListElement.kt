/*
 * Models the items offered in onboarding lists as a closed set of variants, each resolving its
 * display label from a string resource through name(), which must be called during composition.
 * Source and ViewMode override name() to replace or extend that label. ViewMode and ShiftTheme
 * hold var fields that can be changed in place, and data-class equality and hashing read them.
 */
package app.zentalin.onboarding.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import app.zentalin.common.ui.components.FontIconName
import app.zentalin.common.ui.view.ViewMode1
import app.zentalin.common.ui.view.ViewMode2
import app.zentalin.common.utils.ReportType

sealed class OnboardingListElement {
	abstract val nameRes: Int

	@Composable
	open fun name(): String = stringResource(nameRes)

	data class Source(
		val id: String,
		override val nameRes: Int = 0,
		val literalName: String? = null,
		val icon: Int? = null,
		val emoji: String? = null,
	) : OnboardingListElement() {
		@Composable
		override fun name(): String = literalName ?: super.name()
	}

	data class ViewMode(
		val id: String,
		override val nameRes: Int,
		val labelStart: Int?,
		var viewMode1: ViewMode1,
		var viewMode2: ViewMode2,
	) : OnboardingListElement() {
		@Composable
		override fun name(): String {
			// Joins both labels with an ampersand, so names "A" and "B" give "A & B"; a null
			// labelStart returns the base name unchanged.
			return super.name() + if (labelStart != null) " & ${stringResource(labelStart)}" else ""
		}
	}

	data class Profession(
		val id: String,
		override val nameRes: Int,
		val emoji: String,
	) : OnboardingListElement()

	data class Report(
		val id: String,
		override val nameRes: Int,
		val type: ReportType,
		val descriptionRes: Int,
		val exampleRows: List<ExampleRowData>,
		val exampleTotalLabel: Int,
		val exampleTotalValue: String,
	) : OnboardingListElement() {
		data class ExampleRowData(
			val icon: FontIconName?,
			val label: String,
			val value: String,
		)
	}

	data class ShiftTheme(
		val id: String,
		override val nameRes: Int,
		var usePastelColors: Boolean,
	) : OnboardingListElement()
}
