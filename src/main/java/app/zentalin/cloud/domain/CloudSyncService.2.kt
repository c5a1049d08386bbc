package app.zentalin.cloud.domain

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

// true if the active network offers validated internet access
fun Context.isNetworkReachable(): Boolean {
	// No active network, or no capabilities for it, counts as unreachable.
	val manager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
	val activeNetwork = manager.activeNetwork ?: return false
	val networkCapabilities = manager.getNetworkCapabilities(activeNetwork) ?: return false
	// INTERNET alone is only claimed; VALIDATED means the system confirmed access, so captive
	// portals return false.
	return networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
		networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}
