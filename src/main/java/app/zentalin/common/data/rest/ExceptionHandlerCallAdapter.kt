/*
 * Adapts each Retrofit call by wrapping it in an ExceptionHandlerCall given the factory's context,
 * and reports the supplied response type unchanged.
 */
package app.zentalin.common.data.rest

import java.lang.reflect.Type

import retrofit2.Call
import retrofit2.CallAdapter

class ExceptionHandlerCallAdapter(
    private val type: Type,
    private val factory: ExceptionHandlerCallAdapterFactory
) : CallAdapter<Any, Call<*>> {

    override fun responseType(): Type = type

    override fun adapt(call: Call<Any>): Call<*> {
        return ExceptionHandlerCall(call, factory.context)
    }
}
