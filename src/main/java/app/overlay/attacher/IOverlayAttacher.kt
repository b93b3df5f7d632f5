/*
 * The contract for adding an overlay view to a window and removing it, and for ordering it against
 * the player by the player's state and the container. It also binds the dismissal of a dialog or
 * popup window.
 */
package app.overlay.attacher

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.PopupWindow
import app.container.OverlayContainer

/**
 * 浮窗挂载方式
 */
interface IOverlayAttacher {
    fun addToWindow(context: Context, view: View)
    fun removeFromWindow(context: Context, view: View)
    fun updateZOrder(overlay: View?, playerInFront: Boolean, playerFullscreen: Boolean, container: OverlayContainer)
    fun bindDismiss(dialog: Dialog?, popupWindow: PopupWindow?)
}
