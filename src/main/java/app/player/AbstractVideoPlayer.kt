/*
 * Base for video player backends that draw into a TextureView. A subclass handles the surface
 * events, keeps the texture and its handlers in these fields, and implements the playback
 * controls; the listener and URL change only through the two open setters.
 */
package app.player

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.HandlerThread
import android.view.TextureView
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

abstract class AbstractVideoPlayer(
    val videoPlayer: BaseVideoPlayer
) : TextureView.SurfaceTextureListener {

    var surfaceTexture: SurfaceTexture? = null
    var handlerThread: HandlerThread? = null
    var handler: Handler? = null
    var callbackHandler: Handler? = null

    /**
     * IjkVideoPlayer reads this when its posted setup block runs, so it must be set before then.
     */
    var url: String? = null
        private set
    var listener: MediaPlayerListener? = null
        private set

    abstract fun getCurrentPosition(): Long
    abstract fun getDuration(): Long
    abstract fun getSpeed(): Float
    abstract fun pause()
    abstract fun release()
    abstract fun seekTo(time: Long)
    abstract fun setSpeed(speed: Float)
    abstract fun start()

    open fun setPlayerListener(listener: MediaPlayerListener) {
        this.listener = listener
    }

    open fun setSourceUrl(url: String) {
        this.url = url
    }
}
