/*
 * Wraps a Retrofit call so that asynchronous failures reach the caller as NetworkException with a
 * localized message. Only enqueue changes behaviour. A successful response with a body passes
 * through, while an error status or a missing body becomes a failure, and transport errors are
 * mapped by handleException. All other methods forward straight to the delegate, so execute
 * returns raw responses and exceptions without this mapping.
 */
package app.zentalin.common.data.rest

import android.content.Context
import app.zentalin.R
import java.net.ConnectException
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExceptionHandlerCall<T>(private val delegate: Call<T>, private val context: Context) : Call<T> {

    override fun enqueue(callback: Callback<T>) {
        delegate.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        // The wrapper, not the delegate, is reported as the call, so callers get
                        // back the object they enqueued.
                        callback.onResponse(this@ExceptionHandlerCall, response)
                    } else {
                        val exception = NetworkException(context.getString(R.string.cloud_error))
                        callback.onFailure(this@ExceptionHandlerCall, exception)
                    }
                } else {
                    val exception = NetworkException(context.getString(R.string.cloud_error))
                    callback.onFailure(this@ExceptionHandlerCall, exception)
                }
            }

            override fun onFailure(call: Call<T>, e: Throwable) {
                val exception = handleException(call, e)
                callback.onFailure(this@ExceptionHandlerCall, exception)
            }
        })
    }

    private fun handleException(call: Call<*>, e: Throwable): Exception {
        // An existing NetworkException passes through unchanged, and ConnectException gets the
        // no-connection message. Anything else gets the cloud error text followed by a space and
        // the request URL's encoded path.
        return when (e) {
            is NetworkException -> e
            is ConnectException -> NetworkException(context.getString(R.string.error_no_connection))
            else -> NetworkException(context.getString(R.string.cloud_error) + " " + call.request().url.encodedPath)
        }
    }

    override fun clone(): Call<T> {
        // Clones the delegate and wraps the copy, so the new call keeps the same error mapping and
        // context.
        return ExceptionHandlerCall(delegate.clone(), context)
    }

    override fun execute(): Response<T> {
        return delegate.execute()
    }

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean {
        return delegate.isCanceled
    }

    override fun request(): Request {
        return delegate.request()
    }

    override fun timeout(): Timeout {
        return delegate.timeout()
    }
}
