/*
 * Callback interface that receives a single MotionEvent, with no view attached.
 */
package ui.listener

import android.view.MotionEvent

interface TouchEventListener {
    fun onTouchEvent(motionEvent: MotionEvent)
}
