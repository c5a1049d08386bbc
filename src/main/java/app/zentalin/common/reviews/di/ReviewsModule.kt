/*
 * Declares one reviews repository for dependency wiring; an implementation decides how it is
 * built.
 */
package app.zentalin.common.reviews.di

import app.zentalin.common.reviews.domain.ReviewsRepository

interface ReviewsModule {
    val reviewsRepository: ReviewsRepository
}
