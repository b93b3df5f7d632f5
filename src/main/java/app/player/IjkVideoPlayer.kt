/*
 * Plays a source URL through IjkMediaPlayer on its own HandlerThread and draws it into the
 * TextureView's SurfaceTexture. The first onSurfaceTextureAvailable stores the texture and calls
 * prepare(). That posts player creation, options and prepareAsync to the worker thread; later
 * texture events reattach the stored texture instead. Player callbacks are re-posted to
 * callbackHandler, so the listener runs on the thread that called prepare(). release() queues
 * teardown behind any pending setup and clears the stored texture, so the next available texture
 * prepares a fresh player.
 */
package app.player

import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface
import app.debuglog.DebugLog
import app.config.UserAgentProvider
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer.Companion.OPT_CATEGORY_CODEC
import tv.danmaku.ijk.media.player.IjkMediaPlayer.Companion.OPT_CATEGORY_FORMAT
import tv.danmaku.ijk.media.player.IjkMediaPlayer.Companion.OPT_CATEGORY_PLAYER
import tv.danmaku.ijk.media.player.IjkTimedText

class IjkVideoPlayer(videoPlayer: BaseVideoPlayer) :
    AbstractVideoPlayer(videoPlayer), IMediaPlayer.OnPreparedListener,
    IMediaPlayer.OnVideoSizeChangedListener, IMediaPlayer.OnCompletionListener,
    IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
    IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnSeekCompleteListener,
    IMediaPlayer.OnTimedTextListener {

    /**
     * Assigned on the worker thread and null until prepare()'s posted block runs. Until then the
     * controls do nothing and the getters return 0, 0 and speed 1.0.
     */
    private var mediaPlayer: IjkMediaPlayer? = null
    private var surface: Surface? = null
    private val tag = "HgIjkPlayer"

    override fun getCurrentPosition(): Long {
        return mediaPlayer?.currentPosition ?: 0
    }

    override fun getDuration(): Long {
        return mediaPlayer?.duration ?: 0
    }

    override fun getSpeed(): Float {
        return mediaPlayer?.getSpeed(1.0f) ?: 1.0f
    }

    override fun onBufferingUpdate(mp: IMediaPlayer?, percent: Int) {
        // The !! holds because prepare() creates callbackHandler before it registers this object
        // as a listener.
        callbackHandler!!.post { listener?.setBufferProgress(percent) }
    }

    override fun onCompletion(iMediaPlayer: IMediaPlayer?) {
        callbackHandler!!.post { listener?.onCompletion() }
    }

    override fun onError(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        callbackHandler!!.post { listener?.onError(what, extra.toString()) }
        // Returning true marks the error as handled, so the player does not also report
        // completion. The listener gets extra as a string, "0" when it comes from the catch in
        // prepare().
        return true
    }

    override fun onInfo(iMediaPlayer: IMediaPlayer?, what: Int, extra: Int): Boolean {
        callbackHandler!!.post { listener?.onInfo(what, extra.toString()) }
        return false
    }

    override fun onPrepared(mp: IMediaPlayer?) {
        callbackHandler!!.post { listener?.onPrepared() }
    }

    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        DebugLog.log(tag, "onSurfaceTextureAvailable  [${hashCode()}] ")
        // A texture kept from an earlier call is handed back to the reattached TextureView. The
        // existing player surface keeps drawing, and no second player is prepared.
        if (surfaceTexture != null) {
            videoPlayer.textureView?.setSurfaceTexture(surfaceTexture!!)
        } else {
            surfaceTexture = surface
            prepare()
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning false stops the TextureView from releasing the texture, so it outlives
        // detachment and is released only in release().
        return false
    }

    override fun onSeekComplete(mp: IMediaPlayer?) {
        callbackHandler!!.post { listener?.onSeekComplete() }
    }

    override fun onTimedText(
        mp: IMediaPlayer?,
        text: IjkTimedText?
    ) {

    }

    override fun onVideoSizeChanged(
        iMediaPlayer: IMediaPlayer?,
        width: Int,
        height: Int,
        sar_num: Int,
        sar_den: Int
    ) {
        // The size is read from the player when the post runs, not taken from the width and height
        // passed in. A null player sends nothing.
        callbackHandler!!.post {
            if (iMediaPlayer != null) {
                listener?.onVideoSizeChanged(iMediaPlayer.videoWidth, iMediaPlayer.videoHeight)
            }
        }
    }

    override fun setSpeed(speed: Float) {
        mediaPlayer?.setSpeed(speed)
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Handler() binds callbackHandler to the calling thread's Looper, so this must be called on a
     * thread that has one. Each call starts a new HandlerThread and replaces handler and
     * handlerThread.
     */
    fun prepare() {
        DebugLog.log(tag, "prepare  [${hashCode()}] ")
        handlerThread = HandlerThread("BaseVideoPlayer")
        handlerThread?.start()
        handler = Handler(handlerThread!!.looper)
        callbackHandler = Handler()
        // The texture handed to onSurfaceTextureAvailable; release() may clear the field first.
        val texture = surfaceTexture

        // The block runs on the worker thread and reads url at that moment. A setSourceUrl call
        // made before it runs still takes effect.
        handler?.post {
            mediaPlayer = IjkMediaPlayer()
            mediaPlayer!!.apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)

                // 是否开启硬解码
                setOption(OPT_CATEGORY_PLAYER, "mediacodec", 0)
                setOption(OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1)
                setOption(OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1)

                setOption(OPT_CATEGORY_PLAYER, "opensles", 0)
                setOption(OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32.toLong())
                setOption(OPT_CATEGORY_PLAYER, "framedrop", 1)
                setOption(OPT_CATEGORY_PLAYER, "start-on-prepared", 0)
                setOption(OPT_CATEGORY_FORMAT, "http-detect-range-support", 0)
                setOption(OPT_CATEGORY_CODEC, "skip_loop_filter", 48)
                setOption(OPT_CATEGORY_PLAYER, "max-buffer-size", (1024 * 1024).toLong())
                setOption(OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1)
                setOption(OPT_CATEGORY_FORMAT, "reconnect", 1)
                setOption(OPT_CATEGORY_FORMAT, "dns_cache_clear", 1)
                setOption(OPT_CATEGORY_FORMAT, "dns_cache_timeout", 30L)

                setOption(OPT_CATEGORY_FORMAT, "fflags", "fastseek")
                // Only non-HLS sources get the reduced probe size
                val sourceUrl = url
                // A URL ending in .m3u8 keeps the default probe size, one ending in .mp4 gets
                // 10240, and a null url skips the option.
                if (sourceUrl != null && !sourceUrl.endsWith(".m3u8")) {
                    setOption(OPT_CATEGORY_FORMAT, "probesize", 10240)
                }

                setOption(OPT_CATEGORY_PLAYER, "soundtouch", 1)

                setOption(
                    OPT_CATEGORY_FORMAT,
                    "user_agent",
                    UserAgentProvider.getUserAgent()
                )

                // Listeners are registered before prepareAsync, so no prepared or error event is
                // missed.
                setOnPreparedListener(this@IjkVideoPlayer)
                setOnVideoSizeChangedListener(this@IjkVideoPlayer)
                setOnCompletionListener(this@IjkVideoPlayer)
                setOnErrorListener(this@IjkVideoPlayer)
                setOnInfoListener(this@IjkVideoPlayer)
                setOnBufferingUpdateListener(this@IjkVideoPlayer)
                setOnSeekCompleteListener(this@IjkVideoPlayer)
                setOnTimedTextListener(this@IjkVideoPlayer)

                try {
                    // The Referer header is sent only when UserAgentProvider returns a non-empty
                    // one; otherwise no headers are sent.
                    setDataSource(url,
                        if (UserAgentProvider.getReferer().isEmpty()) emptyMap() else mapOf(
                            "Referer" to UserAgentProvider.getReferer()
                        ))

                    setAudioStreamType(AudioManager.STREAM_MUSIC)
                    setScreenOnWhilePlaying(true)
                    prepareAsync()

                    // The surface wraps the texture this player was prepared for. Any exception in
                    // this block (an unreadable source, for one) reaches the listener as an error.
                    surface = Surface(texture)
                    setSurface(surface)
                } catch (e: Exception) {
                    // Routes the failure through the normal error path, so the listener sees
                    // MEDIA_ERROR_UNKNOWN with extra "0".
                    onError(this, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)
                }
            }
        }
    }

    override fun pause() {
        mediaPlayer?.pause()
    }

    override fun release() {
        DebugLog.log(tag, "release  [${hashCode()}] ")

        val thread = handlerThread
        val texture = surfaceTexture

        // This does nothing until prepare() has run.
        if (handler == null || thread == null) return

        // Cleared now rather than inside the post. A texture event that arrives meanwhile then
        // starts a new prepare() instead of reusing the texture being released.
        surfaceTexture = null

        // Posted after any pending setup, so a player that setup creates later is released too.
        // The surface is detached before release, and the thread quits only after both.
        handler?.post {
            mediaPlayer?.setSurface(null)
            mediaPlayer?.release()
            surface?.release()
            texture?.release()
            thread.quit()
        }
    }

    override fun seekTo(time: Long) {
        mediaPlayer?.seekTo(time)
    }

    override fun start() {
        mediaPlayer?.start()
    }
}
