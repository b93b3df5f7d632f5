// Flutter engine stand-in: the surface a FlutterView renders to.
package io.flutter.embedding.android

import android.content.Context
import android.view.SurfaceView

class FlutterSurfaceView(context: Context) : SurfaceView(context)
