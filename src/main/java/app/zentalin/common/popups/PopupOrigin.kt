package app.zentalin.common.popups

/** Source triggering a popups check. */
enum class PopupOrigin {
    AppOnCreate,
    /**
     * Only this origin can reach the sharing tooltip and app rating checks.
     */
    AfterInteractedWithCalendar
}
