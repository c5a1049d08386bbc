/*
 * Overwrites four headers on every outgoing OkHttp request before passing it down the chain.
 */
package app.zentalin.rest

import android.os.LocaleList
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class CustomHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value already set, so these win over headers set by callers; the
        // hard-coded version value also appears inside USER_AGENT.
        val request: Request = chain.request()
            .newBuilder()
            .header("Accept-Language", getLanguage())
            .header("X-App-Version", "25150")
            .header("X-Device-Type", "android")
            .header("User-Agent", USER_AGENT)
            .build()
        return chain.proceed(request)
    }

    private fun getLanguage(): String {
        return LocaleList.getDefault().toLanguageTags()
    }
}
