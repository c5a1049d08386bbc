package app.zentalin.reports

interface ReportPageViewDelegate {
    fun reportPageViewDidScroll(view: ReportPageFragment)
    fun headlineButtonPressed()
    fun prevButtonPressed()
    fun nextButtonPressed()
}
