/*
 * Keeps global audio state in one object: the player that init creates, the play list and index
 * mirrored from Flutter, the last reported state, and flags for the float window. player() needs
 * init to have run first, and isInitialized tells whether it has. Each call to init replaces the
 * player with a new one.
 */
package com.zenbefen.android.lib_hogeview.view.audio

import android.app.Activity

/**
 * 全局音频：播放器、flutter传来的播放列表、当前下标和状态（-1为未开始）
 */
object AudioManager {
    private var player: AudioPlayer? = null
    private var state = -1
    private var index = 0
    private var playList: List<Any> = ArrayList()
    private var indexPic: String? = null
    private var floatPermissionRefused = false

    // The last total time sent to Flutter (ms), -1 when none.
    var eventTotalTime = -1L

    // Set by the audio float window.
    var floatShowing = false

    fun isInitialized() = player != null

    fun init(activity: Activity?) {
        player = AudioPlayer()
    }

    fun player(): AudioPlayer = player!!

    fun currentState() = state
    fun setCurrentState(state: Int) { this.state = state }
    fun currentIndex() = index
    fun setIndex(index: Int) { this.index = index }
    fun playList() = playList
    fun setPlayList(list: List<Any>) { playList = list }
    fun currentIndexPic() = indexPic
    fun setIndexPic(indexPic: String) { this.indexPic = indexPic }
    fun isFloatShowing() = floatShowing
    fun setFloatPermissionRefused(refused: Boolean) { floatPermissionRefused = refused }
}
