package flutter.audioplayer

import ch.k_2
import ch.l_2
import tg.a_2

/**
 * 音频播放
 */
class AudioPlayerPlugin: a_2, l_2.c_2 {

    /**
     * Assigned in k; calling h before k throws UninitializedPropertyAccessException.
     */
    private lateinit var channel : l_2

    override fun a(call: k_2, result: l_2.d_2) {
        "统计方法：${call.a}    参数：${call.b}"
        // Dispatches on the method name; any name not listed here goes to result.c().
        when (call.a) {
            "getPlatformVersion" ->
                result.a("Android ${android.os.Build.VERSION.RELEASE}")
            "setAudioPlayState" ->
                AudioPlayerBridge.setAudioPlayState(call, result)
            "setAudioPlaySpeed" ->
                AudioPlayerBridge.setAudioPlaySpeed(call, result)
            "setPlayData" ->
                AudioPlayerBridge.setPlayData(call, result)
            "setPlayIndex" ->
                AudioPlayerBridge.setPlayIndex(call, result)
            "setAudioSeekTime" ->
                AudioPlayerBridge.setAudioSeekTime(call, result)
            "setAudioFloatWindowType" ->
                AudioPlayerBridge.setAudioFloatWindowType(call, result)
            "getPlayAudioData" ->
                AudioPlayerBridge.getPlayAudioData(call, result)
            "clearPlayData" ->
                AudioPlayerBridge.clearPlayData(call, result)

            else -> result.c()
        }
    }

    /**
     * Sets this as the handler on "hmas_audio_player" and loads the player again on every attach.
     */
    override fun k(flutterPluginBinding: a_2.b_2) {
        channel = l_2(flutterPluginBinding.b(), "hmas_audio_player")
        channel.e(this)
        AudioPlayerBridge.loadPlayer()
    }

    /**
     * Clears only the handler; the player loaded in k stays set.
     */
    override fun h(binding: a_2.b_2) {
        channel.e(null)
    }
}
