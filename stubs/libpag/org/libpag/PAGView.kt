// Stand-in for libpag's PAGView: draws nothing; play() starts and, unless it repeats forever (repeatCount 0), ends the animation on the next frame.
package org.libpag

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View

open class PAGView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface PAGViewListener {
        fun onAnimationStart(view: PAGView)
        fun onAnimationEnd(view: PAGView)
        fun onAnimationCancel(view: PAGView)
        fun onAnimationRepeat(view: PAGView)
        fun onAnimationUpdate(view: PAGView)
    }

    private val listeners = mutableListOf<PAGViewListener>()
    private var scaleMode = PAGScaleMode.LetterBox
    var repeatCount = 1

    var composition: PAGFile? = null
        @JvmName("composition") get
        @JvmName("composition") set

    fun setComposition(file: PAGFile?) {
        composition = file
    }

    fun setScaleMode(mode: Int) {
        scaleMode = mode
    }

    fun addListener(listener: PAGViewListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: PAGViewListener) {
        listeners.remove(listener)
    }

    fun play() {
        listeners.toList().forEach { it.onAnimationStart(this) }
        if (repeatCount != 0) {
            // onAnimationRepeat and onAnimationCancel are never called, and a count above 1 still
            // ends after one update, where libpag repeats that many times.
            Handler(Looper.getMainLooper()).post { listeners.toList().forEach { it.onAnimationUpdate(this); it.onAnimationEnd(this) } }
        }
    }
}
