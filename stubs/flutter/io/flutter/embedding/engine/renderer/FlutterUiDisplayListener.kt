// Flutter engine stand-in: told when a FlutterView starts and stops showing Flutter UI.
package io.flutter.embedding.engine.renderer

interface FlutterUiDisplayListener {
    fun onFlutterUiDisplayed()
    fun onFlutterUiNoLongerDisplayed()
}
