/*
 * Defines a closed set of six states: None plus five named choices.
 */
package app.zentalin.templates.ui.edit

enum class ApplyDialog { None, Times, AllDay, Breaks, Notifications, Location }
