/*
 * Moves a player view into the hosting Activity's content layer for fullscreen and takes it back
 * out, and applies one shared set of immersive system UI flags to popup windows and dialogs. enter
 * and exit are meant to be called as a pair: enter adds the view as a full-size child of
 * android.R.id.content, and exit detaches it from whatever parent it has.
 */
package helper

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.PopupWindow
import app.common2.DisplayUtils

/**
 * 全屏播放：播放器挂到当前 Activity 的内容层；全屏时弹出的窗口不再带出系统栏
 */
class FullscreenHelper {

    fun enter(context: Context, view: View) {
        // If the context leads to no Activity, this returns early and the view is not moved.
        val content = DisplayUtils.findActivity(context)?.findViewById<ViewGroup>(android.R.id.content) ?: return
        content.addView(view, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Removing the view through its own parent means exit works whatever enter attached it to; a
     * view with no parent is left alone.
     */
    fun exit(context: Context, view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
    }

    fun attach(popupWindow: PopupWindow) {
        // Only the popup's content view gets the flags; a popup with no content view is untouched.
        popupWindow.contentView?.systemUiVisibility = IMMERSIVE
    }

    fun applyTo(dialog: Dialog?) {
        dialog?.window?.decorView?.systemUiVisibility = IMMERSIVE
    }

    /**
     * These flags hide the status bar and the navigation bar, and immersive sticky lets bars that
     * are swiped in hide again on their own.
     */
    companion object {
        @Suppress("DEPRECATION")
        private const val IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }
}
