// Flutter engine stand-in: a native view shown inside a Flutter page.
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View?
    fun dispose()
}
