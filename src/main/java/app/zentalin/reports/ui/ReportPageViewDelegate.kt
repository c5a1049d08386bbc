/*
 * Declares callbacks for three button presses and one page scroll.
 */
package app.zentalin.reports.ui

interface ReportPageViewDelegate
{
	fun headlineButtonPressed()
	fun nextButtonPressed()
	fun prevButtonPressed()

	fun reportPageViewDidScroll(reportPage: ReportPageFragment)
}
