/*
 * A Flutter plugin that, on each engine attach, opens four channels on the engine's messenger and
 * wires incoming method calls and the event stream to their handlers. It also registers three
 * native platform view factories and stores the channels in FlutterChannel for use elsewhere. A
 * later attach replaces the stored channels with those of the newer engine.
 */
package app.flutter

import app.context.AppContext
import app.nativevideo.NativeVideoPlayerView
import app.platformview.H5WebViewFactory
import app.platformview.NewsWebViewFactory
import app.platformview.VideoPlayerViewFactory
import app.router.PushRouter
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import com.zenbefen.android.mod_flutter.FlutterChannel
import io.flutter.embedding.engine.plugins.FlutterPlugin

class NativeChannelPlugin : FlutterPlugin {
    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // This channel gets no handler here; it is kept as nativeInvokeFlutter for native-side
        // calls into Dart.
        val native_invoke_method_channel =
            MethodChannel(binding.getBinaryMessenger(), "flutter.io/native_invoke_method_channel")
        // 接受flutter的消息
        val nativeMethodChannel =
            MethodChannel(binding.getBinaryMessenger(), "flutter.io/native_channel_method")
        nativeMethodChannel.setMethodCallHandler(FlutterMethodCallForwarder())
        val nativeNewsWebviewChannel =
            MethodChannel(binding.getBinaryMessenger(), "flutter.io/native_news_webview_channel_method")
        nativeNewsWebviewChannel.setMethodCallHandler(NativeVideoPlayerView.MethodCallDispatcher())
        // 用于主动向flutter侧传递消息
        val eventChannel =
            EventChannel(binding.getBinaryMessenger(), "flutter.io/native_event_channel_method")
        // The shared stream handler in FlutterChannel receives the sink when Dart listens, which
        // is how native code sends events.
        eventChannel.setStreamHandler(FlutterChannel.eventStreamHandlerManager)

        // The view type strings must match the ones Dart uses to create these views. Links tapped
        // in the news web view open through PushRouter from the current activity.
        binding
            .getPlatformViewRegistry()
            .registerViewFactory(
                "hmas_native_news_webview",
                NewsWebViewFactory(binding.getBinaryMessenger()) { link: String ->
                    PushRouter.openPage(
                        link,
                        AppContext.instance().currentActivity()
                    )
                })
        binding
            .getPlatformViewRegistry()
            .registerViewFactory(
                "hmas_native_video_player",
                VideoPlayerViewFactory(binding.getBinaryMessenger()))
        // native H5
        binding
            .getPlatformViewRegistry()
            .registerViewFactory(
                "hmas_native_h5_webview",
                H5WebViewFactory(binding.getBinaryMessenger()) { link: String ->

                })

        //  保存管道
        FlutterChannel.flutterInvokeNative = nativeMethodChannel
        FlutterChannel.nativeInvokeFlutter = native_invoke_method_channel
        FlutterChannel.eventChannel = eventChannel
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {

    }
}
