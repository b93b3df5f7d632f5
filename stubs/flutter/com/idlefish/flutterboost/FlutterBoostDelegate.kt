// FlutterBoost stand-in: the app's route handler for Flutter and native pages.
package com.idlefish.flutterboost

interface FlutterBoostDelegate {
    fun pushNativeRoute(options: FlutterBoostRouteOptions)
    fun pushFlutterRoute(options: FlutterBoostRouteOptions)
}
