package app.audio

import android.app.Activity

/**
 * 音频类型（news等，用于上报）和浮窗与页面的绑定
 */
object AudioControl {
    private var audioType: String? = null

    fun getAudioType() = audioType
    fun setAudioType(type: String) { audioType = type }

    fun startFloatService(activity: Activity?) {
        FloatWindowService.get(activity)
    }

    fun bindService(activity: Activity?) {
        FloatWindowService.get(activity)
    }

    fun unbindService() = FloatWindowService.release()
}
