package app.activity

/**
 * HogeFlutterActivity生命周期回调（registerCallback注册）
 */
abstract class ActivityCallback {
    open fun onResume() {}
}
