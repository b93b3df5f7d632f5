/*
 * Puts overlay views straight into the host window's DecorView at full size and removes them from
 * it. When the player is in front, updateZOrder looks for a FlutterView as the overlay's first
 * child. It raises that view's first FlutterSurfaceView above the window only while the player is
 * fullscreen, and only if ZOrderHelper supports the container. Dismiss handling is a no-op.
 */
package app.overlay

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.common2.DisplayUtils
import app.container.OverlayContainer
import app.container.ZOrderHelper
import app.overlay.attacher.IOverlayAttacher
import io.flutter.embedding.android.FlutterSurfaceView
import io.flutter.embedding.android.FlutterView

/**
 * FlutterOverlay 实现
 * 浮窗添加到 DecorView，必要时调整 FlutterSurfaceView 的 z-order
 */
class FlutterOverlayAttacher : IOverlayAttacher {

    override fun addToWindow(context: Context, view: View) {
        // Without a window, or with a DecorView that is not a ViewGroup, nothing is added.
        val decorView = DisplayUtils.findWindow(context)?.decorView as? ViewGroup ?: return
        decorView.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun removeFromWindow(context: Context, view: View) {
        val decorView = DisplayUtils.findWindow(context)?.decorView as? ViewGroup ?: return
        decorView.removeView(view)
    }

    override fun updateZOrder(overlay: View?, playerInFront: Boolean, playerFullscreen: Boolean, container: OverlayContainer) {
        if (overlay == null || !playerInFront) return
        if (overlay !is ViewGroup) return
        val child = overlay.getChildAt(0)
        if (child is FlutterView) {
            val zOrderHelper = ZOrderHelper.getInstance()
            for (i in 0 until child.childCount) {
                val surfaceView = child.getChildAt(i)
                if (surfaceView is FlutterSurfaceView) {
                    // The loop returns at the first surface view whether or not the container is
                    // supported, so later surfaces are never changed.
                    if (zOrderHelper.isSupported(container)) {
                        // Passing false when the player is not fullscreen puts the surface back
                        // under its window.
                        surfaceView.setZOrderOnTop(playerFullscreen)
                    }
                    return
                }
            }
        }
    }

    override fun bindDismiss(dialog: Dialog?, popupWindow: PopupWindow?) {
        // FlutterOverlay 不需要处理 dismiss
    }
}
