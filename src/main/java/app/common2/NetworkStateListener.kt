/*
 * Receives pushed changes in connectivity and in network type.
 */
package app.common2

/**
 * onConnectedChanged receives the new connected state; onNetworkTypeChanged receives the new
 * NetworkType.
 */
interface NetworkStateListener {
    fun onConnectedChanged(connected: Boolean)
    fun onNetworkTypeChanged(networkType: NetworkType)
}
