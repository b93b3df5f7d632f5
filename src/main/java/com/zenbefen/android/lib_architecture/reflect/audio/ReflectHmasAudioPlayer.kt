/*
 * Handles Flutter method-channel calls for audio. Each method reads named arguments from the call
 * and replies once through result. All of them reach AudioManager's single AudioPlayer through
 * player(), which creates it on first use and routes its state changes to AudioManager and the
 * float window. Play-list and index changes go to both the player and AudioManager, because
 * getPlayAudioData answers from AudioManager's copy.
 */
package com.zenbefen.android.lib_architecture.reflect.audio

import app.audio.FloatWindowService
import app.common2.GsonUtil
import com.zenbefen.android.lib_hogeview.view.audio.AudioManager
import com.zenbefen.android.lib_hogeview.view.audio.AudioPlayer
import com.zenbefen.android.lib_hogeview.view.audio.bean.Audio
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * "hmas_audio_player"的方法（AudioPlayerBridge反射调用），操作全局AudioManager。
 * 参数不对时抛出异常，不回复。
 */
class ReflectHmasAudioPlayer {

    private fun player(): AudioPlayer {
        if (!AudioManager.isInitialized()) {
            // The listener is attached only when the player is created here, so it is set once per
            // player.
            AudioManager.init(null)
            AudioManager.player().setStateListener { AudioManager.setCurrentState(it); FloatWindowService.refresh(it) }
        }
        return AudioManager.player()
    }

    fun setAudioPlayState(call: MethodCall, result: MethodChannel.Result) {
        when (call.argument<String>("state")) {
            "play" -> player().play()
            "pause" -> player().pause()
            "stop" -> player().stop()
            else -> throw IllegalArgumentException("state")
        }
        // Replies with the state number that AudioPlayer holds after the command.
        result.success(player().getPlayState())
    }

    fun setAudioPlaySpeed(call: MethodCall, result: MethodChannel.Result) {
        player().setPlaySpeed(call.argument<Number>("playSpeed")!!.toFloat())
        result.success(player().getPlaySpeed())
    }

    // playData: [{id,title,m3u8,indexpic,time_status,can_play}], index
    fun setPlayData(call: MethodCall, result: MethodChannel.Result) {
        val list = call.argument<List<Map<String, Any?>>>("playData")!!
        val index = call.argument<Int>("index") ?: 0
        // Values are read with toString, so a missing id, title or m3u8 becomes the text "null",
        // while time_status and can_play stay null.
        player().setPlayList(list.map { item ->
            Audio().apply {
                id = item["id"].toString()
                title = item["title"].toString()
                m3u8 = item["m3u8"].toString()
                // A stored cover picture, when set, replaces every item's own indexpic.
                indexPic = AudioManager.currentIndexPic() ?: item["indexpic"].toString()
                timeStatus = item["time_status"]?.toString()
                canPlay = item["can_play"]?.toString()
            }
        })
        // setPlayList has already released playback, so this only records the index; nothing plays
        // until a play state arrives.
        player().setIndex(index)
        AudioManager.setPlayList(list)
        AudioManager.setIndex(index)
        result.success(list.size)
    }

    fun setPlayIndex(call: MethodCall, result: MethodChannel.Result) {
        val index = call.argument<Int>("index")!!
        // The index is checked against AudioManager's list, not the player's.
        require(index in AudioManager.playList().indices)
        player().setIndex(index)
        AudioManager.setIndex(index)
        result.success(index)
    }

    // seekTime in seconds
    fun setAudioSeekTime(call: MethodCall, result: MethodChannel.Result) {
        // Seconds become milliseconds: 12.5 gives 12500.
        player().seekTo((call.argument<Number>("seekTime")!!.toDouble() * 1000).toInt())
        result.success(true)
    }

    fun setAudioFloatWindowType(call: MethodCall, result: MethodChannel.Result) {
        val window = FloatWindowService.get(null)
        when (call.argument<String>("floatWindowType")) {
            "show" -> window.show()
            "hide" -> window.hide()
            "remove" -> {
                player().pause()
                window.hide()
            }
            else -> throw IllegalArgumentException("floatWindowType")
        }
        // The reply comes from AudioManager.floatShowing, which the float window sets.
        result.success(AudioManager.isFloatShowing())
    }

    fun getPlayAudioData(call: MethodCall, result: MethodChannel.Result) {
        result.success(
            GsonUtil.toJson(
                mapOf(
                    "id" to player().getAudio(AudioManager.currentIndex())?.id.toString(),
                    "playData" to AudioManager.playList(),
                    "index" to AudioManager.currentIndex(),
                    "playSpeed" to player().getPlaySpeed(),
                    "playState" to player().getPlayState()
                )
            )
        )
    }

    fun clearPlayData(call: MethodCall, result: MethodChannel.Result) {
        player().stop()
        player().clearPlayList()
        // AudioManager's copy is reset too, so getPlayAudioData then reports an empty list and
        // index 0.
        AudioManager.setPlayList(ArrayList())
        AudioManager.setIndex(0)
        result.success(true)
    }
}
