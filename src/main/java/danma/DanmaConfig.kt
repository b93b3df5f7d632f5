package danma

/**
 * 弹幕配置类，控制弹幕速度与发射间隔
 */
data class DanmaConfig(
    var speed: Float = 20f, // 弹幕移动速度
    var intervalTimeArray: FloatArray = floatArrayOf(1f, 2f, 0.5f, 0.8f) // 弹幕发送时间间隔
)
