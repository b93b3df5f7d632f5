// Stand-in for IjkPlayer's IjkMediaPlayer (not served): hands the work to Android's MediaPlayer.
package tv.danmaku.ijk.media.player

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.view.Surface

class IjkMediaPlayer : IMediaPlayer {
    companion object {
        const val OPT_CATEGORY_FORMAT = 1
        const val OPT_CATEGORY_CODEC = 2
        const val OPT_CATEGORY_PLAYER = 4
        const val SDL_FCC_RV32 = 0x32335652
    }

    private val player = MediaPlayer()
    private var prepared = false
    private var speed = 1.0f

    override val videoWidth: Int get() = player.videoWidth
    override val videoHeight: Int get() = player.videoHeight
    // MediaPlayer reports an error when asked before it is prepared; IjkPlayer answers 0.
    val currentPosition: Long get() = if (prepared) player.currentPosition.toLong() else 0
    val duration: Long get() = if (prepared) player.duration.toLong() else 0

    // Options tune IjkPlayer's own decoder; MediaPlayer has none of them.
    fun setOption(category: Int, name: String, value: Long) {}
    fun setOption(category: Int, name: String, value: String?) {}

    @Suppress("DEPRECATION")
    fun setAudioStreamType(type: Int) = player.setAudioStreamType(type)
    // Headers go through MediaPlayer's non-SDK overload only when there are any.
    fun setDataSource(path: String?, headers: Map<String, String>?) =
        if (headers.isNullOrEmpty()) player.setDataSource(path) else player.setDataSource(path, headers)
    fun setScreenOnWhilePlaying(on: Boolean) = player.setScreenOnWhilePlaying(on)
    fun setSurface(surface: Surface?) = player.setSurface(surface)
    fun prepareAsync() = player.prepareAsync()

    fun start() {
        player.start()
        if (speed != 1.0f) applySpeed()
    }

    fun pause() = player.pause()
    /**
     * IjkPlayer takes a long position; here it is cut to an Int, so values past Int.MAX_VALUE
     * milliseconds wrap.
     */
    fun seekTo(msec: Long) = player.seekTo(msec.toInt())

    fun release() {
        prepared = false
        player.release()
    }

    fun getSpeed(defaultSpeed: Float): Float = speed

    // A new speed on a paused MediaPlayer would start it, so it waits for start().
    fun setSpeed(speed: Float) {
        this.speed = speed
        if (player.isPlaying) applySpeed()
    }

    private fun applySpeed() {
        player.playbackParams = PlaybackParams().setSpeed(speed)
    }

    fun setOnPreparedListener(l: IMediaPlayer.OnPreparedListener?) =
        player.setOnPreparedListener { prepared = true; l?.onPrepared(this) }

    fun setOnCompletionListener(l: IMediaPlayer.OnCompletionListener?) =
        player.setOnCompletionListener { l?.onCompletion(this) }

    fun setOnSeekCompleteListener(l: IMediaPlayer.OnSeekCompleteListener?) =
        player.setOnSeekCompleteListener { l?.onSeekComplete(this) }

    fun setOnBufferingUpdateListener(l: IMediaPlayer.OnBufferingUpdateListener?) =
        player.setOnBufferingUpdateListener { _, percent -> l?.onBufferingUpdate(this, percent) }

    fun setOnVideoSizeChangedListener(l: IMediaPlayer.OnVideoSizeChangedListener?) =
        player.setOnVideoSizeChangedListener { _, w, h -> l?.onVideoSizeChanged(this, w, h, 1, 1) }

    fun setOnErrorListener(l: IMediaPlayer.OnErrorListener?) =
        player.setOnErrorListener { _, what, extra -> l?.onError(this, what, extra) ?: false }

    fun setOnInfoListener(l: IMediaPlayer.OnInfoListener?) =
        player.setOnInfoListener { _, what, extra -> l?.onInfo(this, what, extra) ?: false }

    fun setOnTimedTextListener(l: IMediaPlayer.OnTimedTextListener?) =
        player.setOnTimedTextListener { _, text -> l?.onTimedText(this, IjkTimedText(text?.text)) }
}
