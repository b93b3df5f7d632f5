package app.audio

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.context.AppContext
import app.overlay.FlutterOverlayAttacher
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager

/**
 * 音频浮窗（FlutterOverlayAttacher挂到页面上）：底部一条，显示正在播放的标题，点击播放/暂停
 */
class FloatWindowService private constructor(private val activity: Activity) {
    private val bar = TextView(activity).apply {
        setPadding(24, 16, 24, 16)
        setBackgroundColor(0xCC000000.toInt())
        setTextColor(0xFFFFFFFF.toInt())
        setOnClickListener {
            if (AudioManager.player().getPlayState() == 1 || AudioManager.player().getPlayState() == 3) AudioManager.player().pause()
            else AudioManager.player().play()
        }
    }

    // Full page, passing touches through, with the bar at its bottom.
    private val view = FrameLayout(activity).apply {
        addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
    }
    private val attacher = FlutterOverlayAttacher()

    fun show() {
        if (view.parent == null) attacher.addToWindow(activity, view)
        AudioManager.floatShowing = true
        updateIndex(AudioManager.currentState())
    }

    fun hide() {
        if (view.parent != null) attacher.removeFromWindow(activity, view)
        AudioManager.floatShowing = false
    }

    // Shows the current title, marked while paused or stopped.
    fun updateIndex(state: Int) {
        val title = if (AudioManager.isInitialized()) AudioManager.player().getAudio(AudioManager.currentIndex())?.title else null
        bar.text = if (state == 1 || state == 3) title ?: "" else "‖ ${title ?: ""}"
    }

    companion object {
        private var instance: FloatWindowService? = null

        // The window belongs to one page; another page gets a new one.
        fun get(activity: Activity?): FloatWindowService {
            val host = activity ?: AppContext.getInstance().currentActivity()
            instance?.takeIf { it.activity === host }?.let { return it }
            instance?.hide()
            return FloatWindowService(host).also { instance = it }
        }

        // The player's state listeners call it: the bar follows the play state and the track.
        fun refresh(state: Int) = instance?.updateIndex(state)

        internal fun release() {
            instance?.hide()
            instance = null
        }
    }
}
