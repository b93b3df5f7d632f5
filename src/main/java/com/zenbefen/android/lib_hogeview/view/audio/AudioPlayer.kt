/*
 * Plays one entry at a time from a list through a MediaPlayer. play creates the MediaPlayer, and
 * stop, a list change or an index change releases it. Preparation is asynchronous: until it
 * finishes, seeks wait in pendingSeek and speed changes are only stored, and both are applied once
 * playback starts. Every state change goes through setState, which notifies the listener and keeps
 * the one-second progress ticker running only in states 1 and 3.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Handler
import android.os.Looper
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio

/**
 * 列表音频播放（MediaPlayer）。状态：0空闲 1播放中 2暂停 3开始播放 4停止 5播完
 */
class AudioPlayer {
    private val list = ArrayList<Audio>()
    private var index = 0
    private var mediaPlayer: MediaPlayer? = null
    private var prepared = false
    private var pendingSeek = -1
    private var autoPlayNext = false
    private var speed = 1f
    private var state = 0
    private var timeListener: ((Long, Long, Any) -> Unit)? = null
    private var stateListener: ((Int) -> Unit)? = null
    private var trackListener: ((Int, Int) -> Unit)? = null
    private val handler = Handler(Looper.getMainLooper())

    // 播放中每秒回调一次进度（毫秒）
    private val ticker = object : Runnable {
        override fun run() {
            val mp = mediaPlayer ?: return
            if (state != 1 && state != 3) return
            val total = mp.duration.toLong()
            // The third value is the percentage played: 30000 of 120000 ms gives 25, and an
            // unknown duration gives 0.
            timeListener?.invoke(mp.currentPosition.toLong(), total, if (total > 0) mp.currentPosition * 100 / total else 0)
            handler.postDelayed(this, 1000)
        }
    }

    fun setTimeListener(listener: (Long, Long, Any) -> Unit) { timeListener = listener }
    fun setStateListener(listener: (Int) -> Unit) { stateListener = listener }
    fun setTrackListener(listener: (Int, Int) -> Unit) { trackListener = listener }
    fun setAutoPlayNext(autoPlayNext: Boolean) { this.autoPlayNext = autoPlayNext }

    fun setPlayList(audios: List<Audio>) {
        release()
        list.clear()
        list.addAll(audios)
    }

    fun clearPlayList() = setPlayList(emptyList())

    fun getAudio(index: Int): Audio? = list.getOrNull(index)

    fun setIndex(index: Int) {
        // Choosing the index that is already loaded keeps the current playback.
        if (index == this.index && mediaPlayer != null) return
        release()
        this.index = index
    }

    fun play() {
        val mp = mediaPlayer
        if (mp == null) {
            // With nothing loaded, play starts the current item, or does nothing when the index is
            // outside the list.
            start(list.getOrNull(index)?.m3u8 ?: return)
        } else if (prepared) {
            mp.start()
            setState(1)
        }
    }

    fun pause() {
        if (prepared && mediaPlayer?.isPlaying == true) mediaPlayer?.pause()
        // State 2 is set even when nothing was playing.
        setState(2)
    }

    fun stop() {
        release()
        setState(4)
    }

    fun seekTo(ms: Int) {
        if (prepared) mediaPlayer?.seekTo(ms) else pendingSeek = ms
    }

    fun setPlaySpeed(speed: Float) {
        this.speed = speed
        if (prepared && mediaPlayer?.isPlaying == true) applySpeed()
    }

    fun getPlaySpeed() = speed

    fun getPlayState() = state

    private fun start(url: String) {
        mediaPlayer = MediaPlayer().apply {
            setOnPreparedListener {
                prepared = true
                if (pendingSeek >= 0) it.seekTo(pendingSeek)
                pendingSeek = -1
                it.start()
                applySpeed()
                setState(3)
            }
            setOnCompletionListener { onComplete() }
            // Returning true marks the error as handled, so MediaPlayer does not then call the
            // completion listener.
            setOnErrorListener { _, _, _ -> stop(); true }
            try {
                setDataSource(url)
                prepareAsync()
            } catch (e: Exception) {
                stop()
            }
        }
    }

    private fun onComplete() {
        setState(5)
        // Example: at index 1 of 3 with auto-play on, the player releases, moves to 2, tells the
        // track listener (2, 1) and plays. At the last item it stays in state 5.
        if (autoPlayNext && index + 1 < list.size) {
            val old = index
            release()
            index = old + 1
            trackListener?.invoke(index, old)
            play()
        }
    }

    private fun applySpeed() {
        mediaPlayer?.playbackParams = PlaybackParams().setSpeed(speed)
    }

    private fun setState(state: Int) {
        this.state = state
        stateListener?.invoke(state)
        if (state == 1 || state == 3) handler.post(ticker) else handler.removeCallbacks(ticker)
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
        prepared = false
    }
}
