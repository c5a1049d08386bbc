/*
 * Supplies the reviews repository, building it from the application module's context.
 */
package app.zentalin.common.reviews.di

import app.zentalin.common.reviews.data.ReviewsRepositoryImpl
import app.zentalin.common.reviews.domain.ReviewsRepository
import app.zentalin.main.di.AppModule

class ReviewsModuleImpl(
    private val appModule: AppModule,
) : ReviewsModule {
    /**
     * Lazy delegation builds the repository on first access and returns that same instance on
     * later reads.
     */
    override val reviewsRepository: ReviewsRepository by lazy {
        ReviewsRepositoryImpl(appModule.context)
    }
}
