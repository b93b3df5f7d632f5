package app.common2

/**
 * 屏幕旋转方向
 */
enum class ScreenOrientation {
    //未定义
    UNDEFINED,

    //跟随传感器
    SENSOR,

    //固定竖屏
    SENSOR_PORTRAIT,

    //固定横屏
    SENSOR_LANDSCAPE;
}
