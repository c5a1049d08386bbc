package app.zentalin.cloud.domain

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.ui.graphics.Color
import app.zentalin.R

/**
 * The ways a user can sign in to the cloud account. value is what the device table and the server
 * store; a null color leaves the login button in the theme's colors.
 */
enum class LoginType(
    val value: String,
    @DrawableRes val icon: Int,
    @StringRes val buttonTextRes: Int,
    val buttonColor: Color?,
    val textColor: Color?,
) {
    Google("google", R.drawable.icon_sign_in_google, R.string.login_with_google, Color.White, Color.Black),
    Email("email", R.drawable.icon_sign_in_email, R.string.login_with_email, null, null);

    companion object {
        /**
         * An unknown stored value falls back to Email, the login every account has.
         */
        fun fromValue(value: String?): LoginType = entries.find { it.value == value } ?: Email
    }
}
