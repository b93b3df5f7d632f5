/*
 * A coarse network kind sent to listeners. fromType maps the ConnectivityManager type constants,
 * and any other constant, such as ethernet, gives Unknown.
 */
package app.common2

import android.net.ConnectivityManager

/**
 * 网络类型；NetworkMonitor 通过 NetworkStateListener.onNetworkTypeChanged 报告它
 */
enum class NetworkType {
    Unknown, Cellular, Wifi;

    companion object {
        // ConnectivityManager.TYPE_* → type
        fun fromType(type: Int): NetworkType = when (type) {
            ConnectivityManager.TYPE_WIFI -> Wifi
            ConnectivityManager.TYPE_MOBILE -> Cellular
            else -> Unknown
        }
    }
}
