// Flutter engine stand-in: a plugin attached to the engine.
package io.flutter.embedding.engine.plugins

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewRegistry

/**
 * Unlike Flutter's binding, this stub's binding gives no texture registry or Flutter assets.
 */
interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(
        private val applicationContext: Context,
        private val flutterEngine: FlutterEngine,
        private val binaryMessenger: BinaryMessenger,
        private val platformViewRegistry: PlatformViewRegistry
    ) {
        fun getApplicationContext() = applicationContext
        fun getFlutterEngine() = flutterEngine
        fun getBinaryMessenger() = binaryMessenger
        fun getPlatformViewRegistry() = platformViewRegistry
    }
}
