/*
 * Reports internet availability changes to a single listener, either for one transport type or for
 * any transport when the type is null. startMonitoring registers a callback for networks with
 * internet capability and, if given, the transport. onAvailable reports true when the network's
 * transport matches. onLost reports false only when no other usable network remains.
 * hasAvailableNetwork gives a one-off check using the same usability test.
 */
package app.backend

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.util.Log
import logging.CrashlyticsLogger

class NetworkMonitor(context: Context, val transportType: Int?) {

    companion object {
        private const val TAG = "NetworkMonitor"
    }

    private val connectivityManager: ConnectivityManager = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
    private var listener: AvailabilityListener? = null

    private val networkCallback = object: ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            Log.i(TAG, "Network is available ($network)")
            try {
                val nc = connectivityManager.getNetworkCapabilities(network)
                // Capabilities can already be null if the network vanished, in which case nothing
                // is reported.
                if (nc != null && (transportType == null || nc.hasTransport(transportType))) {
                    listener?.onAvailabilityChanged(true)
                }
            } catch (e: Throwable) {
                CrashlyticsLogger.companion.logError(TAG, "Failed obtain network status in onAvailable()", e)
            }
        }

        override fun onLost(network: Network) {
            Log.i(TAG, "Network is unavailable ($network)")
            try {
                val nc = connectivityManager.getNetworkCapabilities(network)
                // After a loss the capabilities are often null, so null still counts as a match.
                // The check of other networks keeps this from reporting offline when, say, Wi-Fi
                // drops but cellular still has internet.
                if ((nc == null || transportType == null ||  nc.hasTransport(transportType)) && !hasOtherAvailableNetwork(network)) {
                    listener?.onAvailabilityChanged(false)
                }
            } catch (e: Throwable) {
                CrashlyticsLogger.companion.logError(TAG, "Failed obtain network status in onLost()", e)
            }
        }
    }
    
    /**
     * Prevents registering the same callback twice or unregistering one that was never registered.
     */
    private var registered: Boolean = false

    @Suppress("DEPRECATION")
    private fun hasOtherAvailableNetwork(lost: Network): Boolean =
        connectivityManager.allNetworks.any { other -> other != lost && isUsable(other) }

    /**
     * Usable means capabilities are known, the transport matches when one is set, and internet
     * capability is declared.
     */
    private fun isUsable(network: Network): Boolean {
        val cap = connectivityManager.getNetworkCapabilities(network)
        return cap != null && (transportType == null || cap.hasTransport(transportType)) && cap.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    @Suppress("DEPRECATION")
    fun hasAvailableNetwork(): Boolean {
        try {
            val networks = connectivityManager.allNetworks
            for (network in networks) {
                if (isUsable(network)) {
                    return true
                }
            }
        } catch (e: Throwable) {
            CrashlyticsLogger.companion.logException(TAG, e)
        }
        return false
    }

    /**
     * Calling this again while registered only swaps the listener.
     */
    fun startMonitoring(listener: AvailabilityListener) {
        this.listener = listener
        if (!registered) {
            registered = true
            val builder = NetworkRequest.Builder()
            transportType?.let { builder.addTransportType(it) }
            val request = builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            connectivityManager.registerNetworkCallback(request, networkCallback)
        }
    }

    /**
     * The listener is cleared first, so callbacks arriving before unregistration completes report
     * nothing.
     */
    fun stopMonitoring() {
        this.listener = null
        if (registered) {
            registered = false
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }

    interface AvailabilityListener {

        fun onAvailabilityChanged(available: Boolean)
    }    
}
