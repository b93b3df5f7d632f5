// FlutterBoost stand-in: one cached engine, the app's route delegate and the current activity (no Dart VM).
package com.idlefish.flutterboost

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterBoost private constructor() {
    private var topActivity: Activity? = null
    private var delegate: FlutterBoostDelegate? = null
    private var engine: FlutterEngine? = null

    companion object {
        private val instance = FlutterBoost()
        @JvmStatic fun instance() = instance
    }

    fun interface Callback {
        fun onStart(engine: FlutterEngine)
    }

    /** Creates the engine, tracks the top activity and answers the Dart side's route calls on "flutter_boost". */
    fun setup(application: Application, delegate: FlutterBoostDelegate, callback: Callback?) {
        this.delegate = delegate
        val engine = FlutterEngine(application)
        this.engine = engine
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { topActivity = activity }
            override fun onActivityResumed(activity: Activity) { topActivity = activity }
            override fun onActivityDestroyed(activity: Activity) { if (topActivity === activity) topActivity = null }
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
        MethodChannel(engine.dartExecutor, "flutter_boost").setMethodCallHandler(object : MethodChannel.MethodCallHandler {
            override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
                @Suppress("UNCHECKED_CAST")
                val options = FlutterBoostRouteOptions(
                    call.argument<String>("pageName") ?: "",
                    HashMap(call.argument<Map<String, Any?>>("arguments") ?: emptyMap()),
                    call.argument<Int>("requestCode") ?: 0,
                    call.argument<String>("uniqueId"),
                    call.argument<Boolean>("opaque") ?: true
                )
                when (call.method) {
                    "pushNativeRoute" -> delegate.pushNativeRoute(options)
                    "pushFlutterRoute" -> delegate.pushFlutterRoute(options)
                    else -> return result.notImplemented()
                }
                result.success(null)
            }
        })
        callback?.onStart(engine)
    }

    fun getEngine(): FlutterEngine? = engine

    /**
     * Throws when no activity is tracked, whereas FlutterBoost returns null.
     */
    fun currentActivity(): Activity = topActivity!!

    fun open(options: FlutterBoostRouteOptions) {
        delegate?.pushFlutterRoute(options)
    }
}
