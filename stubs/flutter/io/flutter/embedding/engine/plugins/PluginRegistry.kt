// Flutter engine stand-in: attaches each plugin added to the engine.
package io.flutter.embedding.engine.plugins

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = LinkedHashMap<Class<out FlutterPlugin>, FlutterPlugin>()

    fun add(plugin: FlutterPlugin) {
        // Unlike Flutter's registry, a plugin that is also ActivityAware is never attached to an
        // activity here.
        if (plugins.putIfAbsent(plugin.javaClass, plugin) == null) plugin.onAttachedToEngine(binding)
    }

    fun get(pluginClass: Class<out FlutterPlugin>): FlutterPlugin? = plugins[pluginClass]
}
