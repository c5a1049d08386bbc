/*
 * Gives the reviews card twenty named suspend steps, ten to show and ten to hide. Each step is an
 * extension on a float Animatable that passes its receiver to one animation function and returns
 * what that call returns.
 */
package app.zentalin.onboarding.ui.cards

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/*
 * Show and hide steps of the reviews card. Each shows an element (fade in, slide up to -20) or
 * hides it (fade out, slide on to -40) with the animations beside this file.
 */

internal suspend fun Animatable<Float, AnimationVector1D>.showStarsAlpha() = animateStarsAlphaIn(this)
/**
 * Alpha and offset are separate steps, so one element needs two Animatables; the caller decides
 * whether to run them together or one after another.
 */
internal suspend fun Animatable<Float, AnimationVector1D>.showStarsOffset() = starsOffsetSlide(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showOpenQuoteAlpha() = openQuoteAlphaFade(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showOpenQuoteOffset() = openQuoteOffsetSlide(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showReviewAlpha() = reviewAlphaFade(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showReviewOffset() = animateReviewOffset(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showAuthorAlpha() = animateAuthorAlpha(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showAuthorOffset() = animateAuthorOffset(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showCloseQuoteAlpha() = animateCloseQuoteAlpha(this)
internal suspend fun Animatable<Float, AnimationVector1D>.showCloseQuoteOffset() = animateCloseQuoteOffset(this)

/**
 * Each step suspends until its delegated call returns, so awaiting the steps one by one plays them
 * in sequence.
 */
internal suspend fun Animatable<Float, AnimationVector1D>.hideStarsAlpha() = fadeOutStars(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideStarsOffset() = moveStars(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideOpenQuoteAlpha() = fadeOutOpenQuote(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideOpenQuoteOffset() = moveOpenQuote(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideReviewAlpha() = fadeOutReview(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideReviewOffset() = moveReview(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideAuthorAlpha() = authorAlphaFade(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideAuthorOffset() = authorOffsetSlide(this)
internal suspend fun Animatable<Float, AnimationVector1D>.hideCloseQuoteAlpha() = closeQuoteAlphaFade(this)
/**
 * The close quote's pair ends the list, but the order in which the steps play is set by the
 * caller, not by this file.
 */
internal suspend fun Animatable<Float, AnimationVector1D>.hideCloseQuoteOffset() = closeQuoteOffsetSlide(this)
