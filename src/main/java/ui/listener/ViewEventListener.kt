/*
 * Callback contract for a view's touch, hover, click and long-click events, plus onAction,
 * onDetach and dismiss notifications.
 */
package ui.listener

import android.view.MotionEvent
import android.view.View

interface ViewEventListener {
    fun onTouch(view: View, motionEvent: MotionEvent)
    fun onHover(view: View, motionEvent: MotionEvent)
    fun onClick(view: View)
    fun onLongClick(view: View)

    fun onAction(isAdd: Boolean, packageName: String, view: View)
    fun onDetach(view: View)

    fun dismiss()
}
