/*
 * Requests a Play review flow, launches it if the request returns a result, and calls onComplete
 * in either case.
 */
package app.zentalin.common.reviews.ui

import android.app.Activity
import com.google.android.play.core.review.ReviewManagerFactory

object InAppReview {
    fun showGooglePlayReview(activity: Activity, onComplete: () -> Unit = {}) {
        val manager = ReviewManagerFactory.create(activity)
        manager.requestReviewFlow()
            .addOnCompleteListener { taskRequest ->
                if (taskRequest.isSuccessful && taskRequest.result != null) {
                    manager.launchReviewFlow(activity, taskRequest.result).addOnCompleteListener {
                        onComplete()
                    }
                } else {
                    // A failed request still calls onComplete, but shows no review.
                    onComplete()
                }
            }
    }
}
