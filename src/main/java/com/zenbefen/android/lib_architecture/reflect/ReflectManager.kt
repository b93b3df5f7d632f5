/*
 * Holds the audio bridge instance in an untyped field that is read by reflection.
 */
package com.zenbefen.android.lib_architecture.reflect

import com.zenbefen.android.lib_architecture.reflect.audio.ReflectHmasAudioPlayer

/**
 * 供反射读取的组件实例（AudioPlayerBridge读取hmasAudioPlayer）
 */
object ReflectManager {
    var hmasAudioPlayer: Any? = ReflectHmasAudioPlayer()
}
