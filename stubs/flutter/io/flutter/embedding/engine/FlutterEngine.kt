// Flutter engine stand-in: holds the messenger, the platform-view registry and the plugins (no Dart VM).
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.PluginRegistry
import io.flutter.plugin.platform.PlatformViewRegistry

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val platformViewRegistry = PlatformViewRegistry()
    val plugins = PluginRegistry(
        FlutterPlugin.FlutterPluginBinding(context.applicationContext, this, dartExecutor, platformViewRegistry)
    )
}
