package app.common2

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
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
        val listener = object : FoldStateListener {
            override fun onFoldChanged(isFold: Boolean) { events += isFold }
            override fun onScreenInfoChanged(screenInfo: ScreenInfo) { events += screenInfo }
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
            callback.onCapabilitiesChanged(network, caps)
            // The same state again reports nothing.
            callback.onCapabilitiesChanged(network, caps)
            callback.onLost(network)
            assertEquals(listOf(NetworkType.Wifi, true, NetworkType.Unknown, false), events)
        } finally {
            NetworkMonitor.removeListener(listener)
        }
    }
}
