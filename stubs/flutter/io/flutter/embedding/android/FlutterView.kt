// Flutter engine stand-in: the view a Flutter page draws in; an empty frame holding its render surface, "displayed" once attached.
package io.flutter.embedding.android

import android.content.Context
import android.widget.FrameLayout
import io.flutter.embedding.engine.renderer.FlutterUiDisplayListener

class FlutterView(context: Context) : FrameLayout(context) {
    private val displayListeners = ArrayList<FlutterUiDisplayListener>()
    private var displayed = false

    init {
        addView(FlutterSurfaceView(context))
    }

    fun addOnFirstFrameRenderedListener(listener: FlutterUiDisplayListener) {
        displayListeners.add(listener)
        if (displayed) listener.onFlutterUiDisplayed()
    }

    /**
     * The first frame counts as shown one looper turn after attaching, with no engine drawing
     * anything, and onFlutterUiNoLongerDisplayed is never called, unlike Flutter's view.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        post {
            displayed = true
            displayListeners.forEach { it.onFlutterUiDisplayed() }
        }
    }
}
