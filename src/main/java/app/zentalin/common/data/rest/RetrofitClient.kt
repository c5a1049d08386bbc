/*
 * Builds Retrofit instances for the server URI from the provider plus "/api/".
 * buildRefreshRetrofit makes a minimal client with only the custom header and logging interceptors
 * and 10-second timeouts. buildRetrofit adds connection checking, exception mapping and
 * authentication through TokenManager and RefreshToken. It also doubles the timeouts and registers
 * the exception-handling call adapter.
 */
package app.zentalin.common.data.rest

import android.content.Context

import app.zentalin.cloud.RefreshToken
import app.zentalin.cloud.ServerUriProvider

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    fun buildRefreshRetrofit(serverUrlProvider: ServerUriProvider, context: Context): Retrofit {
        val baseUrl: String = serverUrlProvider.get() + "/api/"

        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS)
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(CustomHeaderInterceptor())
            .addInterceptor(logging)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    fun buildRetrofit(
        serverUrlProvider: ServerUriProvider,
        context: Context,
        tokenManager: TokenManager,
        refreshToken: RefreshToken
    ): Retrofit {
        val baseUrl: String = serverUrlProvider.get() + "/api/"

        val logging: HttpLoggingInterceptor = HttpLoggingInterceptor()
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS)
        // Keep credentials out of the header log
        logging.redactHeader("Authorization")
        logging.redactHeader("X-Parse-Session-Token")
        // Application interceptors run in the order added. CheckConnectionInterceptor is
        // outermost, so what it throws is not mapped. HandleExceptionInterceptor wraps
        // AuthInterceptor and logging and maps their failures. Logging runs innermost, so it sees
        // every header set before it.
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(CheckConnectionInterceptor(context))
            .addInterceptor(CustomHeaderInterceptor())
            .addInterceptor(HandleExceptionInterceptor(context))
            .addInterceptor(AuthInterceptor(tokenManager, refreshToken))
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build()

        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addCallAdapterFactory(ExceptionHandlerCallAdapterFactory(context))
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
    }

}
