/*
 * Throws NetworkException with the localized no-connection message when no network is known to be
 * available, and otherwise passes the request on. A ConnectivityManager callback registered in
 * init updates the reachability flag.
 */
package app.zentalin.common.data.rest

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import app.zentalin.R
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Objects

class CheckConnectionInterceptor(private val context: Context) : Interceptor {

    /**
     * Volatile because the callback thread writes it while OkHttp threads read it.
     */
    @Volatile
    var isNetworkReachable: Boolean = true

    init {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerNetworkCallback(
            NetworkRequest.Builder().build(),
            object : ConnectivityManager.NetworkCallback() {
                // Tracks every available network, so losing one still leaves the flag true if
                // another remains; for example, losing Wi-Fi while cellular is up keeps it true.
                private val availableNetworks = mutableSetOf<Network>()

                override fun onAvailable(network: Network) {
                    availableNetworks.add(network)
                    isNetworkReachable = true
                }

                override fun onLost(network: Network) {
                    availableNetworks.remove(network)
                    isNetworkReachable = availableNetworks.isNotEmpty()
                }
            },
        )
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isNetworkReachable) {
            throw NetworkException(Objects.requireNonNull(context.getString(R.string.error_no_connection)))
        }
        return chain.proceed(chain.request())
    }
}
