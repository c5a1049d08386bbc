/*
 * Builds one process-wide Retrofit instance for the server URL plus /api/, whose OkHttp client
 * adds custom headers, authentication and header logging to each call. The first getClient call
 * builds it, and later calls return it and ignore their arguments.
 */
package app.zentalin.rest

import android.content.Context
import app.zentalin.cloud.ServerUriProvider
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    @Volatile
    private var retrofit: Retrofit? = null

    fun getClient(context: Context, serverUrlProvider: ServerUriProvider): Retrofit {
        // The volatile read plus a second check under the lock stop racing callers from building
        // two clients.
        return retrofit ?: synchronized(this) {
            retrofit ?: buildAuthRetrofit(serverUrlProvider, context, TokenManager(context)).also { retrofit = it }
        }
    }

    private fun buildAuthRetrofit(serverUrlProvider: ServerUriProvider, context: Context, tokenManager: TokenManager): Retrofit {
        val baseUrl = serverUrlProvider.get() + "/api/"
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.HEADERS
            // Keep bearer tokens out of the logs
            redactHeader("Authorization")
            redactHeader("X-Parse-Session-Token")
        }
        // Interceptors run in the order added, so the logger sees the headers set by the two
        // before it.
        val client = OkHttpClient.Builder()
            .addInterceptor(CustomHeaderInterceptor())
            .addInterceptor(AuthInterceptor(tokenManager, context, serverUrlProvider))
            .addInterceptor(loggingInterceptor)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }
}
