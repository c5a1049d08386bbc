/*
 * Lists the debug geography choices for ad consent, each pairing a display label and description
 * with an integer code.
 */
package app.zentalin.devtools.domain

enum class AdConsentDebugGeo(val label: String, val value: Int, val description: String) {
    NoOverwrite("No Geo Overwrite", 0, "Don't override consent geography"),
    EEA("European Union", 1, "EU requires consent"),
    /**
     * This entry's value is 3 while its ordinal is 2, so ordinal and value differ from here on.
     */
    RegulatedUsState("Regulated US State", 3, "US requires other consent"),
    Other("Other", 4, "Other geography requires no special consent");
}
