// Flutter engine stand-in: the view a Flutter page draws in; an empty frame holding its render surface.
package io.flutter.embedding.android

import android.content.Context
import android.widget.FrameLayout

class FlutterView(context: Context) : FrameLayout(context) {
    init {
        addView(FlutterSurfaceView(context))
    }
}
