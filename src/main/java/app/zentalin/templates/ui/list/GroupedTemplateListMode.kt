/*
 * Three display modes for the grouped template list; Archive disables adding.
 */
package app.zentalin.templates.ui.list

enum class GroupedTemplateListMode {
    Normal,
    Archive,
    Selection,
}
