package app.zentalin.common.data.rest

import android.content.Context
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

/**
 * Wraps every Call of the service interfaces (suspend functions run through a Call too) in an
 * ExceptionHandlerCall, which reports errors with the context's messages.
 */
class ExceptionHandlerCallAdapterFactory(val context: Context) : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        return ExceptionHandlerCallAdapter(getParameterUpperBound(0, returnType), this)
    }
}
