// Stand-in for the TV-cast (DLNA) library: no cast device is ever found.
package airplay

import android.app.Activity

object AirPlayFactory {
    fun isAvailable(): Boolean = false

    fun create(activity: Activity?, autoSearch: Boolean): AirPlayController? = null
}
