/*
 * Singleton that tracks the default network's connection state and transport, and separately
 * tracks the cellular generation from telephony display info. register must be called before any
 * updates arrive. On N and above a default-network callback is used; on older releases a
 * connectivity broadcast receiver is used. Both paths feed setNetworkState, which stores the
 * values and notifies listeners only when a value changes. Telephony display events run on a
 * private single-thread executor and write the public cellularType field through
 * resolveDisplayNetworkType.
 */
package app.common2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import androidx.annotation.RequiresApi
import app.debuglog.DebugLog
import com.blankj.utilcode.util.NetworkUtils
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * 网络状态监听器
 */
object NetworkMonitor {

    /**
     * Iteration works on a snapshot, so listeners can be added or removed while setNetworkState is
     * notifying them.
     */
    private val listeners = CopyOnWriteArrayList<NetworkStateListener>()
    /**
     * Starts as false with type Unknown, so the first callback that reports a connected or typed
     * network triggers notifications.
     */
    private var connected: Boolean = false
    private var networkType: NetworkType = NetworkType.Unknown
    /**
     * A single instance is kept so that unregister passes the same object that register gave to
     * ConnectivityManager.
     */
    private val networkCallback = ConnectivityCallback()
    private var connectivityManager: ConnectivityManager? = null
    private var connectivityReceiver: ConnectivityReceiver? = null

    private var telephonyManager: TelephonyManager? = null
    /**
     * Telephony callbacks are delivered one at a time on this thread, not on the main thread.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Null until the first display-info event, and also null when resolved below Android R;
     * written from the executor thread.
     */
    var cellularType: NetworkUtils.NetworkType? = null
    private var telephonyCallback: TelephonyCallback? = null

    /**
     * Used only on Android R, where TelephonyCallback is not available.
     */
    private class PhoneDisplayListener(executor: Executor) : PhoneStateListener(executor) {
        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            cellularType = resolveDisplayNetworkType(telephonyDisplayInfo)
        }
    }

    @RequiresApi(Build.VERSION_CODES.S)
    private class TelephonyDisplayCallback : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
        override fun onDisplayInfoChanged(telephonyDisplayInfo: TelephonyDisplayInfo) {
            cellularType = resolveDisplayNetworkType(telephonyDisplayInfo)
        }
    }

    fun register(context: Context) {
        connectivityManager = resolveConnectivityManager(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager?.registerDefaultNetworkCallback(networkCallback)
        } else {
            connectivityReceiver = ConnectivityReceiver()
            context.registerReceiver(connectivityReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }

        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyManager?.apply {
                telephonyCallback = TelephonyDisplayCallback()
                registerTelephonyCallback(executor, telephonyCallback!!)
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 兼容 Android 11
            val phoneDisplayInfoListener = PhoneDisplayListener(executor)
            telephonyManager?.listen(phoneDisplayInfoListener, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED)
        }
    }

    /**
     * The override type takes priority, so an LTE connection with an NR_NSA override reports
     * NETWORK_5G. Without an override, the raw networkType is converted instead. Below R the
     * result stays null.
     */
    private fun resolveDisplayNetworkType(telephonyDisplayInfo: TelephonyDisplayInfo): NetworkUtils.NetworkType? {
        var cellularType: NetworkUtils.NetworkType? = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            cellularType = when (telephonyDisplayInfo.overrideNetworkType) {
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED -> NetworkUtils.NetworkType.NETWORK_5G
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_LTE_CA -> NetworkUtils.NetworkType.NETWORK_4G
                TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA -> NetworkUtils.NetworkType.NETWORK_5G
                else -> convToNetworkType(telephonyDisplayInfo.networkType)
            }
        }
        DebugLog.logger.info("Network","registerTelephonyCallback[监听]= $cellularType")
        return cellularType
    }

    /**
     * 将 TelephonyManager 的网络类型转换为 NetworkUtils.NetworkType
     */
    fun convToNetworkType(networkType: Int): NetworkUtils.NetworkType {
        // Only GPRS, EDGE, UMTS, HSPAP, LTE and NR are mapped. Any other code, such as
        // NETWORK_TYPE_HSPA, yields NETWORK_UNKNOWN.
        return when (networkType) {
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE -> NetworkUtils.NetworkType.NETWORK_2G
            TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSPAP -> NetworkUtils.NetworkType.NETWORK_3G
            TelephonyManager.NETWORK_TYPE_LTE -> NetworkUtils.NetworkType.NETWORK_4G
            TelephonyManager.NETWORK_TYPE_NR -> NetworkUtils.NetworkType.NETWORK_5G
            else -> NetworkUtils.NetworkType.NETWORK_UNKNOWN
        }
    }


    /**
     * The receiver is unregistered only when a context is given. The network callback is removed
     * on N and above, and the telephony callback on S and above.
     */
    fun unregister(context: Context?) {
        if (context != null) {
            connectivityReceiver?.let { context.unregisterReceiver(it) }
            connectivityReceiver = null
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            connectivityManager?.unregisterNetworkCallback(networkCallback)
        }
        
        // 清理电话监听器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            telephonyCallback?.let { callback ->
                telephonyManager?.unregisterTelephonyCallback(callback)
                DebugLog.logger.info("Network","unregisterTelephonyCallback[监听]=")
            }
          
        }
    }

    /**
     * The type notification always fires before the connected notification. Each fires only on a
     * real change, so going from connected Wifi to connected Cellular calls only
     * onNetworkTypeChanged.
     */
    private fun setNetworkState(networkType: NetworkType, connected: Boolean) {
        if (this.networkType != networkType) {
            this.networkType = networkType
            listeners.forEach { it.onNetworkTypeChanged(networkType) }
        }
        if (this.connected != connected) {
            this.connected = connected
            listeners.forEach { it.onConnectedChanged(connected) }
        }
    }

    fun addListener(listener: NetworkStateListener) {
        listeners += listener
    }

    fun removeListener(listener: NetworkStateListener) {
        listeners -= listener
    }

    /**
     * Used below N. It reads activeNetworkInfo on each broadcast, and connected is derived from
     * the type. A connected network whose type maps to Unknown is therefore reported as
     * disconnected.
     */
    class ConnectivityReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val cm = resolveConnectivityManager(context)
            val info = cm?.activeNetworkInfo
            val networkType = if (info?.isConnected == true) {
                NetworkType.fromType(info.type)
            } else {
                NetworkType.Unknown
            }
            val connected = networkType != NetworkType.Unknown
            setNetworkState(networkType, connected)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    class ConnectivityCallback : ConnectivityManager.NetworkCallback() {
        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            // Connected requires the validated capability, not just a link, so an unvalidated Wifi
            // network reports Wifi with connected false.
            val connected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            val networkType = when {
                // Cellular is checked before Wifi, so a network with both transports reports
                // Cellular.
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> NetworkType.Cellular
                networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> NetworkType.Wifi
                else -> NetworkType.Unknown
            }
            setNetworkState(networkType, connected)
        }

        /**
         * Losing the default network resets both values, which notifies any listener whose last
         * seen state differed.
         */
        override fun onLost(network: Network) {
            val connected = false
            val networkType = NetworkType.Unknown
            setNetworkState(networkType, connected)
        }
    }


    /**
     * 解析ConnectivityManager
     */
    private fun resolveConnectivityManager(context: Context?): ConnectivityManager? {
        // A null context yields null, which leaves the receiver path with no network info and a
        // state of Unknown.
        return if (context == null) {
            null
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                context.getSystemService(ConnectivityManager::class.java)
            } else {
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }
        }
    }
}
