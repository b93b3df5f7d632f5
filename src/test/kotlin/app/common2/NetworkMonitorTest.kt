/*
 * Checks NetworkMonitor's connectivity callback and its cellular type detection. The first test
 * drives the callback registered at the Application's start with capability changes and a loss,
 * expecting listeners to hear each type and connected change once. The second registers the
 * monitor again as on API 30, after resetting its state through reflection, and feeds it a
 * TelephonyDisplayInfo; the SDK level is restored afterwards.
 */
package app.common2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import com.blankj.utilcode.util.NetworkUtils
import launch.interceptor.awaitMain
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.util.ReflectionHelpers
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class NetworkMonitorTest {
    @Test
    fun reportsTypeAndConnectedToListeners() {
        val app = RuntimeEnvironment.getApplication()
        val events = mutableListOf<Any>()
        // Both kinds of event go into one list, so their order is checked too.
        val listener = object : NetworkStateListener {
            override fun onConnectedChanged(connected: Boolean) { events += connected }
            override fun onNetworkTypeChanged(networkType: NetworkType) { events += networkType }
        }
        NetworkMonitor.addListener(listener)
        try {
            val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // The Application registered the monitor's callback.
            val callback = shadowOf(cm).networkCallbacks.single()
            val network = ShadowNetwork.newInstance(1)
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            // Wi-Fi plus validated reports type Wifi, then connected true.
            callback.onCapabilitiesChanged(network, caps)
            // The same state again reports nothing.
            callback.onCapabilitiesChanged(network, caps)
            // Losing the network reports Unknown, then false.
            callback.onLost(network)
            assertEquals(listOf(NetworkType.Wifi, true, NetworkType.Unknown, false), events)
        } finally {
            // Removed in finally, so later events don't reach this list.
            NetworkMonitor.removeListener(listener)
        }
    }

    @Test
    fun anAndroid11DeviceReportsTheCellularType() {
        val app = RuntimeEnvironment.getApplication()
        NetworkMonitor.unregister(app) // as on a device where the app's start registered on Android 11
        // Clears the cached telephony manager and type, so register fetches both again.
        ReflectionHelpers.setStaticField(NetworkMonitor::class.java, "telephonyManager", null)
        NetworkMonitor.cellularType = null
        // SDK_INT set to 30 before register, so registering follows the Android 11 branch.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)
        try {
            NetworkMonitor.register(app)
            // LTE with the NR non-standalone override.
            shadowOf(app.getSystemService(TelephonyManager::class.java)).setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA))
            awaitMain(2_000) { NetworkMonitor.cellularType != null }
            // That combination is reported as 5G.
            assertEquals(NetworkUtils.NetworkType.NETWORK_5G, NetworkMonitor.cellularType)
        } finally {
            // SDK_INT is a static field seen by later tests, so it is set back in finally.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM)
        }
    }
}
