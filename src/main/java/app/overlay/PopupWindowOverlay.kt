/*
 * Adds overlays as separate full-screen windows through the host window's WindowManager instead of
 * the view tree, and removes them at once with removeViewImmediate. z-order is never adjusted.
 * bindDismiss makes a dialog or popup report its dismissal to DisplayUtils.onOverlayDismissed.
 */
package app.overlay

import android.app.Dialog
import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import app.common2.DisplayUtils
import app.container.OverlayContainer
import app.overlay.attacher.IOverlayAttacher

/**
 * PopupWindow 系统浮窗实现
 * 通过 WindowManager 将浮窗添加到窗口，不调整 z-order。
 */
class PopupWindowOverlay : IOverlayAttacher {

    override fun addToWindow(context: Context, view: View) {

        val window = DisplayUtils.findWindow(context)
        val windowManager = window?.windowManager
        val layoutParams = WindowManager.LayoutParams().apply {
            width=ViewGroup.LayoutParams.MATCH_PARENT
            height=ViewGroup.LayoutParams.MATCH_PARENT
            format = PixelFormat.RGBA_8888
            gravity = Gravity.CENTER
            // The overlay never takes focus. NOT_TOUCH_MODAL lets touches outside its bounds reach
            // the windows behind, and LAYOUT_IN_SCREEN lays it out against the whole screen.
            flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    or WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        }
        // If no window is found, the view is silently not added.
        windowManager?.addView(view, layoutParams)
    }

    override fun removeFromWindow(context: Context, view: View) {
        // The context must resolve to the same window used in addToWindow.
        DisplayUtils.findWindow(context)?.windowManager?.removeViewImmediate(view)
    }

    override fun updateZOrder(overlay: View?, playerInFront: Boolean, playerFullscreen: Boolean, container: OverlayContainer) {
        // 此实现不调整 z-order
    }

    override fun bindDismiss(dialog: Dialog?, popupWindow: PopupWindow?) {
        dialog?.setOnDismissListener {
            DisplayUtils.onOverlayDismissed(dialog.context)
        }
        popupWindow?.setOnDismissListener {
            // A popup whose content view is missing skips the callback.
            DisplayUtils.onOverlayDismissed(popupWindow.contentView?.context ?: return@setOnDismissListener)
        }
    }
}
