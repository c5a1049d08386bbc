package app.zentalin.templates.ui

import app.zentalin.R

/**
 * Finishes the activity with a slide-out transition animation.
 */
fun EditTemplateActivity.finishWithSlideOut() {
    finish()
    // Called right after finish() so these animations apply to this activity's exit.
    overridePendingTransition(
        R.anim.activity_slide_out_enter,
        R.anim.activity_slide_out_exit
    )
}
