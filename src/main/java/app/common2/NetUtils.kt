/*
 * Reads the live network state from system services on each call and keeps no state. The active
 * network's transport picks the type name, WifiManager gives the SSID, and NetworkInterface gives
 * the address.
 */
package app.common2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * 当前网络类型、Wi-Fi 名称和本机 IP
 */
object NetUtils {

    // "WIFI", the cellular class from NetworkMonitor ("4G", "5G", …, "MOBILE" before it is known),
    // "NONE" without a network.
    fun getNetType(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return "NONE"
        return when {
            // Wi-Fi is checked first, so a network with both transports reports "WIFI". One with
            // neither, such as ethernet, reports "UNKNOWN".
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            // A leading "NETWORK_" is cut from the cellular enum name, so NETWORK_5G becomes "5G".
            // A null class gives "MOBILE".
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ->
                NetworkMonitor.cellularType?.name?.removePrefix("NETWORK_") ?: "MOBILE"
            else -> "UNKNOWN"
        }
    }

    fun getWifiName(context: Context): String? {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        // Surrounding quotes are stripped, and the platform placeholder "<unknown ssid>" becomes
        // null.
        return wifi?.connectionInfo?.ssid?.trim('"')?.takeIf { it != "<unknown ssid>" }
    }

    /**
     * Takes the first non-loopback IPv4 address over all interfaces in order. Finding none, or no
     * interfaces, gives an empty string.
     */
    fun getIpAddress(context: Context): String =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }?.hostAddress ?: ""
}
