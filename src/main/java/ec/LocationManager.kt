/*
 * Holds one in-memory location fix, which is null until the first update and is replaced as a
 * whole by each later update.
 */
package ec

import app.service.LocationInfo

/** The app's last location fix (its address parts), read by the API request headers. */
object LocationManager {
    class Address(val province: String?, val city: String?, val district: String?)
    class Location(val address: Address?)

    private var location: Location? = null

    fun getLocation() = location

    fun update(info: LocationInfo) {
        // The info's area field becomes the address's district.
        location = Location(Address(info.province, info.city, info.area))
    }
}
