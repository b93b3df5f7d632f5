// Flutter engine stand-in: the factories by view type, as the Dart side asks for them.
package io.flutter.plugin.platform

class PlatformViewRegistry {
    private val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null

    fun getFactory(viewTypeId: String): PlatformViewFactory? = factories[viewTypeId]
}
