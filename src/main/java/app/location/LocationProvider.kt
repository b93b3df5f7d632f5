/*
 * Gets one location from the platform LocationManager and turns it into a LocationInfo, with
 * address parts from Geocoder when that works. getLocationClient builds a client on the
 * application context. startLocation answers through its callback, either at once or on the main
 * looper when a fix arrives.
 */
package app.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import app.service.LocationInfo
import com.zenbefen.android.lib_base.base.BaseApplication

/**
 * 定位：Android 的 LocationManager，省市区街道由 Geocoder 给出
 */
object LocationProvider {

    /** null when the device has no location service. */
    fun getLocationClient(): LocationClient? {
        val context = BaseApplication.getAppContext()
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return LocationClient(context, manager)
    }

    class LocationClient(private val context: Context, private val manager: LocationManager) {
        /** Answers once: the newest known location, else the next fix of an enabled provider; no provider, no answer. */
        @SuppressLint("MissingPermission")
        fun startLocation(result: (LocationInfo) -> Unit) {
            val providers = manager.getProviders(true)
            // The newest cached fix across all enabled providers wins, judged by its time. For
            // example, a network fix newer than the GPS fix is chosen.
            val last = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            if (last != null) return result(toLocationInfo(last))
            // With no cached fix, only the first enabled provider is asked, and for a single
            // update.
            val provider = providers.firstOrNull() ?: return
            @Suppress("DEPRECATION")
            manager.requestSingleUpdate(provider, { location -> result(toLocationInfo(location)) }, Looper.getMainLooper())
        }

        fun toLocationInfo(location: Location): LocationInfo {
            // Any exception from Geocoder, such as an I/O failure, leaves address null.
            // LocationInfo then keeps only the coordinates, and all its address fields are null.
            val address = try {
                @Suppress("DEPRECATION")
                Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            // Longitude comes before latitude, then adminArea, locality, subLocality, thoroughfare
            // and the first address line.
            return LocationInfo(
                location.longitude, location.latitude, address?.adminArea, address?.locality,
                address?.subLocality, address?.thoroughfare, address?.getAddressLine(0)
            )
        }
    }
}
