package app.common

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.common2.GsonUtil
import app.location.LocationProvider

/**
 * 持续定位服务：位置变化时把定位 JSON 交给监听者
 */
class LocationServiceManager private constructor(context: Context) {
    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var listener: ((String) -> Unit)? = null
    private val updates = LocationListener { location ->
        val info = LocationProvider.getLocationClient()?.toLocationInfo(location) ?: return@LocationListener
        listener?.invoke(GsonUtil.toJson(info))
    }

    fun setListener(listener: (String) -> Unit) {
        this.listener = listener
    }

    @SuppressLint("MissingPermission")
    fun start() {
        manager.getProviders(true).firstOrNull()?.let {
            manager.requestLocationUpdates(it, 1000L, 0f, updates, Looper.getMainLooper())
        }
    }

    fun stop() {
        manager.removeUpdates(updates)
    }

    companion object {
        @Volatile
        private var instance: LocationServiceManager? = null

        fun getInstance(context: Context): LocationServiceManager =
            instance ?: synchronized(this) {
                instance ?: LocationServiceManager(context.applicationContext).also { instance = it }
            }
    }
}
