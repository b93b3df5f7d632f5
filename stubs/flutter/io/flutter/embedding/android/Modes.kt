// Flutter engine stand-in: render, transparency and background modes of Flutter containers.
package io.flutter.embedding.android

enum class RenderMode { surface, texture, image }

enum class TransparencyMode { opaque, transparent }

object FlutterActivityLaunchConfigs {
    enum class BackgroundMode { opaque, transparent }
}
