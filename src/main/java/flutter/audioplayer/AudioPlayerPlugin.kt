/*
 * Registers a Flutter plugin on the hmas_audio_player channel and routes its calls. On attach it
 * creates the channel, makes itself the handler and then loads the reflected player through
 * AudioPlayerBridge. Each incoming call is then dispatched by method name, and unknown names get
 * notImplemented.
 */
package flutter.audioplayer

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 音频播放
 */
class AudioPlayerPlugin: FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Assigned in onAttachedToEngine; calling onDetachedFromEngine before it throws UninitializedPropertyAccessException.
     */
    private lateinit var channel : MethodChannel

    /**
     * getPlatformVersion is answered here as "Android " plus the release, e.g. "Android 13"; the
     * eight audio names are answered by the same-named AudioPlayerBridge functions through the
     * same result.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Dispatches on the method name; any name not listed here goes to result.notImplemented().
        when (call.method) {
            "getPlatformVersion" ->
                result.success("Android ${android.os.Build.VERSION.RELEASE}")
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

            else -> result.notImplemented()
        }
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name has to match the one used on the Dart side, and the binding's messenger
        // ties the channel to this engine.
        channel = MethodChannel(flutterPluginBinding.getBinaryMessenger(), "hmas_audio_player")
        channel.setMethodCallHandler(this)
        // Runs on every attach; calls forwarded while player is still null are answered with
        // result.error by AudioPlayerBridge.
        AudioPlayerBridge.loadPlayer()
    }

    /**
     * Clears only the handler; the player loaded in onAttachedToEngine stays set.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }
}
