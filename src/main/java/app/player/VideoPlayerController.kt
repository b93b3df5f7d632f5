/*
 * Keeps one shared controller that drives whichever BaseVideoPlayer is attached and ties it to
 * system audio, screen and brightness. attachPlayer resets a different previous player, stores the
 * new one, keeps the screen on and pauses the separate audio player. updateAudioState then takes
 * audio focus. detachPlayer snapshots progress, resets and drops the player, and gives focus back.
 * The progress getters read the live player while one is attached and otherwise fall back to the
 * last snapshot, so their values survive a detach.
 */
package app.player

import android.content.Context
import android.media.AudioManager
import android.provider.Settings
import android.text.TextUtils
import android.view.WindowManager
import app.common2.DisplayUtils
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager as AudioPlayerManager
import com.zenbefen.android.lib_hogeview.view.player.BaseVideoPlayer

/**
 * 文件描述：视频播放控制
 */
class VideoPlayerController {

    private var player: BaseVideoPlayer? = null
    private var audioManager: AudioManager? = null
    /**
     * A full focus loss resets the player, while a transient loss only pauses it, and only when it
     * is playing. Other focus changes are ignored.
     */
    private val audioFocusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS -> player?.reset()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                try {
                    //如果已经播放暂停一下
                    if (player?.playerState == PlayState.STATE_PLAYING)
                        player?.togglePlayFromPlaying()
                } catch (e: IllegalStateException) {
                    //播放器状态异常时忽略
                }
            }
        }
    }

    companion object {
        private var instance: VideoPlayerController? = null

        /**
         * Synchronized so that two threads cannot each create an instance on the first call.
         */
        @Synchronized
        fun getInstance(): VideoPlayerController {
            if (instance == null) {
                instance = VideoPlayerController()
            }
            return instance!!
        }
    }

    private var scaleSize: ScaleSize = ScaleSize.SCALE_SIZE_100

    fun getScaleSize(): ScaleSize {
        return scaleSize
    }

    fun setScaleSize(scaleSize: ScaleSize) {
        this.scaleSize = scaleSize
    }

    fun getPlayer(): BaseVideoPlayer? {
        return player
    }

    fun attachPlayer(context: Context, player: BaseVideoPlayer) {
        // Players are compared by equality, so attaching the same player again does not reset it
        // mid-play.
        if (this.player != player) {
            this.player?.run { this.reset() }
        }
        this.player = player
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        DisplayUtils.getWindow(context)?.run { addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
        pauseAudioPlayer()
    }

    fun stopPlayer() {
        player?.run { this.togglePlayFromPlaying() }
        pauseAudioPlayer()
    }

    //已存在音频播放器时暂停它
    fun pauseAudioPlayer() {
        if (AudioPlayerManager.isInitialized()) {
            AudioPlayerManager.player().pause()
        }
    }

    // 播放中占用音频焦点，失去焦点时由 audioFocusListener 暂停或重置
    @Suppress("DEPRECATION")
    fun updateAudioState() {
        audioManager?.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
    }

    fun pausePlayer() {
        player?.run { this.togglePlayFromPlaying() }
    }

    fun getDuration(): Long? {
        // Falls back to the snapshot from refreshProgress when no player is attached; before any
        // snapshot is taken, that value is 0.
        return player?.getDuration() ?: progress.duration
    }

    fun getRealPlayerDuration(): Long? {
        return player?.realPlayerDuration ?: progress.realPlayerDuration
    }

    fun getCurrentPosition(): Long? {
        return player?.getCurrentPosition() ?: progress.currentPosition
    }

    fun getVolume(context: Context): Int {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    fun setVolume(context: Context, volume: Int) {
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0)
    }

    /**
     * Fetched lazily so the volume calls work even before attachPlayer has run.
     */
    private fun getAudioManager(context: Context): AudioManager {
        if (audioManager == null) {
            audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        return audioManager!!
    }

    fun getMaxVolume(context: Context): Int {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    }

    fun getScreenBrightness(context: Context): Int {
        val window = DisplayUtils.getWindow(context)
        var value = 0
        window?.attributes?.run {
            // A negative value means the window follows the system setting, so the system
            // brightness (0–255) is read instead. If that setting is missing, the result stays 0.
            if (screenBrightness < 0) {
                try {
                    value = Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS)
                } catch (e: Settings.SettingNotFoundException) {
                    //读取失败时返回0
                }
            } else {
                // Window brightness is a fraction from 0 to 1; for example, 0.5 becomes 127.
                value = (screenBrightness * 255).toInt()
            }
        }
        return value
    }

    fun setScreenBrightness(context: Context, value: Int) {
        val window = DisplayUtils.getWindow(context)
        window?.attributes?.run {
            when {
                // Maps 0–255 to a fraction and clamps it: 300 gives 1, 128 gives about 0.502, and
                // 0 or below gives 0.01 rather than 0.
                value / 255f >= 1f -> {
                    screenBrightness = 1f
                }
                value / 255f <= 0f -> {
                    screenBrightness = 0.01f
                }
                else -> {
                    screenBrightness = value / 255f
                }
            }
            // The attributes must be assigned back for the window to apply the change.
            DisplayUtils.getWindow(context)?.attributes = this
        }
    }

    /**
     * Holds the last progress captured by refreshProgress; the getters use it once the player is
     * gone.
     */
    private var progress: ProgressSnapshot = ProgressSnapshot()

    /**
     * Reads through the getters, so with no player attached it copies the previous snapshot again.
     */
    fun refreshProgress() {
        progress = ProgressSnapshot(
            realPlayerDuration = getRealPlayerDuration(),
            duration = getDuration(),
            currentPosition = getCurrentPosition()
        )
    }

    class ProgressSnapshot(
        var realPlayerDuration: Long? = 0L,
        var duration: Long? = 0L,
        var currentPosition: Long? = 0L,
        var playBean: PlayBean? = null
    )

    fun startPlay(playBean: PlayBean) {
        /**
         * TextUtils.isEmpty treats a null URL as empty too, so such beans are skipped without any
         * error.
         */
        if (!TextUtils.isEmpty(playBean.sourceUrl)) {
            player?.playWithBean(playBean)
        }
    }

    fun detachPlayer(context: Context) {
        // The snapshot is taken before the player is reset and cleared, so it still holds live
        // values.
        refreshProgress()
        player?.run { this.reset() }
        player = null
        // Fetched fresh so that focus can be given back even if no attach or volume call has set
        // it.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager?.abandonAudioFocus(audioFocusListener)
    }

    fun onBackPressed(pageCanBack: Boolean = true): Boolean {
        // Returns false when no player is attached, which leaves the back press to the caller.
        return player?.handleBackPress(pageCanBack) ?: false
    }
}
