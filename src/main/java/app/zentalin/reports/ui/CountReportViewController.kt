package app.zentalin.reports.ui

fun addShiftToResult(resultTemplates: MutableMap<String, Any>, templateUUID: String, isHalf: Boolean) {

    // A full shift counts 1 and a half shift 0.5, so two full shifts and one half give 2.5.
    var count = 1.0
    if (isHalf) {
        count = 0.5
    }

    if (resultTemplates[templateUUID] != null) {
        count += (resultTemplates[templateUUID] as Number).toDouble()
    }

    resultTemplates[templateUUID] = count
}
