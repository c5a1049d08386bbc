/*
 * Adds language, fixed app version, device type and user agent headers to each request passing
 * through the chain, then lets it proceed.
 */
package app.zentalin.common.data.rest

import android.os.LocaleList
import okhttp3.Interceptor
import okhttp3.Response

class CustomHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("Accept-Language", getLanguage())
                .header("X-App-Version", "26312")
                .header("X-Device-Type", "android")
                .header("User-Agent", USER_AGENT)
                .build()
        )
    }

    private fun getLanguage(): String {
        // Every locale in the device's default list is included, so the header can carry several
        // comma-separated tags.
        val list = LocaleList.getDefault()
        return list.toLanguageTags()
    }
}
