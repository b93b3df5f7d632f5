package app.service

/**
 * 定位结果
 */
class LocationInfo(
    val longitude: Double,
    val latitude: Double,
    val province: String? = null,
    val city: String? = null,
    val area: String? = null,
    val street: String? = null,
    val address: String? = null
)
