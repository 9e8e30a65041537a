/*
 * Collects identifiers for analytics: advertising id, public IP, device build details, a session
 * id and the current network type. The constructor launches the ad id and IP lookups as coroutines
 * in this scope, whose context is Dispatchers.IO plus one job. It fills the device map
 * synchronously. Both looked-up values are @Volatile strings read by getters on other threads.
 * getAdvertisingId falls back to a blocking lookup when no id has arrived.
 */
package com.dorvador.sdk.mediation.analytics

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal class AdIdentifierHelper(private val context: Context) : CoroutineScope {
    /**
     * Parent of both launched lookups; cancelling it stops whichever is still running, including
     * the IP fetch.
     */
    private var job: CompletableJob = Job()
    /**
     * Returned when ad tracking is limited, the id is null or the lookup throws.
     */
    private val INVALID_ID = "000-000-000"
    /**
     * Stored for a non-200 response or any exception, and also returned while no IP has arrived.
     */
    private val INVALID_IP = "000-00-00-00"

    /**
     * Written on an IO thread and read by callers on other threads.
     */
    @Volatile
    private var publicIP: String

    @Volatile
    private var adId: String

    /**
     * Generated once per instance, so every getSessionId call on one helper returns the same
     * value.
     */
    private val SESSION_ID = ULID.generate()
    private val deviceDetails: MutableMap<String, String> = mutableMapOf()

    init {
        setAdvertisingIdAsync()
        fetchPublicIPAsync()
        setDeviceDetails()
        adId = ""
        publicIP = ""
    }

    /**
     * Sends a GET to IP_LOOKUP_URL and stores the whole body text, untrimmed, on HTTP 200.
     */
    private fun fetchPublicIPAsync() = launch(Dispatchers.IO) {
        try {
            with(URL(IP_LOOKUP_URL).openConnection() as HttpURLConnection) {
                requestMethod = "GET"
                publicIP = if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream.bufferedReader().use { it.readText() }
                } else {
                    INVALID_IP
                }
            }
        } catch (e: Exception) {
            publicIP = INVALID_IP
        }
    }

    /**
     * Makes a blocking call; it runs either inside the launched coroutine or on the caller's
     * thread through getAdvertisingId.
     */
    private fun setAdId() {
        try {
            val advertisingIdClientInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // Limited ad tracking takes precedence over any id the service returns.
            adId = if (advertisingIdClientInfo.isLimitAdTrackingEnabled) {
                INVALID_ID
            } else {
                advertisingIdClientInfo.id ?: INVALID_ID
            }
        } catch (e: Exception) {
            adId = INVALID_ID
        }
    }

    /**
     * Without a dispatcher argument, launch uses this scope's Dispatchers.IO.
     */
    private fun setAdvertisingIdAsync() = launch {
        setAdId()
    }

    /**
     * Filled once at construction with build constants under the short keys from the companion
     * object.
     */
    private fun setDeviceDetails() {
        deviceDetails[DEVICE_BRAND] = Build.BRAND
        deviceDetails[DEVICE_MANUFACTURER] = Build.MANUFACTURER
        deviceDetails[DEVICE_MODEL] = Build.MODEL
        deviceDetails[DEVICE_NAME] = Build.DEVICE
        deviceDetails[DEVICE_PRODUCT] = Build.PRODUCT
        deviceDetails[DEVICE_OS_VERSION] = Build.VERSION.RELEASE
        deviceDetails[DEVICE_SDK] = Build.VERSION.SDK_INT.toString()
    }

    fun getAdvertisingId(): String {
        // If the background lookup has stored an id, it is returned directly. If not, the job is
        // cancelled and the id is fetched on the caller's thread, which may block.
        if (adId.isNotEmpty()) return adId

        if (job.isActive) job.cancel()
        setAdId()

        return adId
    }

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    @Suppress("DEPRECATION")
    fun getCurrentNetworkType(context: Context): String {
        try {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // For devices running Android Marshmallow (API 23) and above
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork ?: return "NONE"
                val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return "NONE"
                when {
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "CELLULAR"
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
                    else -> "UNKNOWN"
                }
            } else {
                // For older devices
                val networkInfo = connectivityManager.activeNetworkInfo
                // No active network, or one that is not connected, reports NONE.
                if (networkInfo != null && networkInfo.isConnected) {
                    when (networkInfo.type) {
                        ConnectivityManager.TYPE_WIFI -> "WIFI"
                        ConnectivityManager.TYPE_MOBILE -> "CELLULAR"
                        ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
                        else -> "UNKNOWN"
                    }
                } else {
                    "NONE"
                }
            }
        } catch (e: Throwable) {
            e.message
            return "NONE"
        }
    }


    /**
     * Returns the backing mutable map itself, typed as read-only.
     */
    fun getDeviceDetails(): Map<String, String> = deviceDetails

    fun getPublicIP(): String {
        // An empty value, meaning no lookup has finished, reads as INVALID_IP.
        return if (publicIP.isNotEmpty()) publicIP
        else INVALID_IP
    }

    fun getSessionId() = SESSION_ID

    fun getUserAgentString(): String {
        // Returns an empty string when the http.agent property is unset.
        return System.getProperty("http.agent") ?: ""
    }

    companion object {
        private const val DEVICE_BRAND = "brd"
        private const val DEVICE_MANUFACTURER = "mfr"
        private const val DEVICE_MODEL = "mdl"
        private const val DEVICE_NAME = "dev"
        private const val DEVICE_PRODUCT = "prd"
        private const val DEVICE_OS_VERSION = "ver"
        private const val DEVICE_SDK = "sdk"
        // The public IP lookup service; the system property dorvador.ip.url, read when the class
        // loads, names another.
        private val IP_LOOKUP_URL = System.getProperty("dorvador.ip.url", "https://api.ipify.org")
    }
}
