/*
 * Forwards Flutter method-channel calls to an audio player object that is reached only through
 * reflection. loadPlayer must run first (AudioPlayerPlugin calls it on attach) to fetch the
 * instance from a static field into the shared player field. After that, each set/get/clear
 * function passes its call and result, together with its own name, to the method of that name on
 * ReflectHmasAudioPlayer, and that method answers on result. Exceptions raised while finding or
 * invoking the method are answered with result.error instead of being thrown.
 */
package flutter.audioplayer

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import com.zenbefen.android.lib_architecture.reflect.ReflectManager
import com.zenbefen.android.lib_architecture.reflect.audio.ReflectHmasAudioPlayer
import java.lang.reflect.Field
import java.lang.reflect.Method

/**
 * 音频播放器通道方法
 */
class AudioPlayerBridge {

    companion object ReflectPlayerCaller {
        /**
         * Null until loadPlayer succeeds, and left unchanged when the field lookup fails.
         */
        var player: Any? = null

        fun loadPlayer() {
            try {
                // get(null) reads hmasAudioPlayer as a static field, so no ReflectManager instance
                // is passed; isAccessible lets it be read even if private, and any exception, such
                // as a missing field, is swallowed.
                val managerField: Field = ReflectManager.javaClass.getDeclaredField("hmasAudioPlayer")
                managerField.isAccessible = true
                player = managerField.get(null)
            } catch (e: Exception) {
            }
        }

        /**
         * Looks up methodName on ReflectHmasAudioPlayer with exactly (MethodCall, MethodChannel.Result) parameters and
         * invokes it on player. Any failure, including a missing method or a null player, is
         * answered as an error.
         */
        private fun invokePlayerMethod(methodName: String, call: MethodCall, result: MethodChannel.Result){
            try {
                val initMethod: Method = ReflectHmasAudioPlayer ::class.java.getDeclaredMethod(
                        methodName,
                        MethodCall::class.java,
                        MethodChannel.Result::class.java
                )
                initMethod.isAccessible = true
                initMethod.invoke(player, call, result)
            } catch (e: java.lang.Exception) {
                // Method.invoke wraps an exception thrown by the target in
                // InvocationTargetException, so the cause's message is sent when there is one;
                // lookup failures have no cause and send their own message.
                result.error("error", (e.cause ?: e).message, null)
            }
        }

        //播放状态(播放中等)
        fun setAudioPlayState(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("setAudioPlayState", call, result)
        }
        //播放速度
        fun setAudioPlaySpeed(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("setAudioPlaySpeed", call, result)
        }
        //播放数据
        fun setPlayData(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("setPlayData", call, result)
        }
        //设置当前播放列表下标
        fun setPlayIndex(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("setPlayIndex", call, result)
        }
        //设置播放指定时间点
        fun setAudioSeekTime(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("setAudioSeekTime", call, result)
        }
        //设置当前播放窗口类型
        fun setAudioFloatWindowType(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("setAudioFloatWindowType", call, result)
        }
        //获取播放的音频参数
        fun getPlayAudioData(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("getPlayAudioData", call, result)
        }
        //清除列表数据
        fun clearPlayData(call: MethodCall, result: MethodChannel.Result) {
            invokePlayerMethod("clearPlayData", call, result)
        }
    }

}
