package app.flutter

import app.boost.AppContext
import app.platformview.H5WebViewFactory
import app.platformview.NewsWebViewFactory
import app.platformview.VideoPlayerViewFactory
import app.router.PushRouter
import ch.e_2
import ch.l_2
import com.zenbefen.android.mod_flutter.FlutterChannel
import tg.a_2

class NativeChannelPlugin : a_2 {
    /**
     * Creates the channels by name, attaches handlers and view factories, then stores the channels
     * in FlutterChannel. The names must match the Flutter side exactly.
     */
    override fun k(binding: a_2.b_2) {
        // This channel gets no handler here; it is only stored for calls sent toward Flutter.
        val native_invoke_method_channel =
            l_2(binding.b(), "flutter.io/native_invoke_method_channel")
        // 接受flutter的消息
        val nativeMethodChannel =
            l_2(binding.b(), "flutter.io/native_channel_method")
        nativeMethodChannel.e(FlutterMethodCallHandler2())
        val nativeNewsWebviewChannel =
            l_2(binding.b(), "flutter.io/native_news_webview_channel_method")
        nativeNewsWebviewChannel.e(BackStatus())
        // 用于主动向flutter侧传递消息
        val eventChannel =
            e_2(binding.b(), "flutter.io/native_event_channel_method")
        eventChannel.d(FlutterChannel.eventStreamHandlerManager)

        // These view type strings must match the ones the Flutter side requests.
        binding
            .e()
            .a(
                "hmas_native_news_webview",
                NewsWebViewFactory(binding.b()) { link: String ->
                    PushRouter.openPage(
                        link,
                        AppContext.instance().currentActivity()
                    )
                })
        binding
            .e()
            .a(
                "hmas_native_video_player",
                VideoPlayerViewFactory(binding.b()))
        // native H5
        binding
            .e()
            .a(
                "hmas_native_h5_webview",
                H5WebViewFactory(binding.b()) { link: String ->

                })

        //  保存管道
        FlutterChannel.flutterInvokeNative = nativeMethodChannel
        // Storing happens last, after every handler is attached.
        FlutterChannel.nativeInvokeFlutter = native_invoke_method_channel
        FlutterChannel.eventChannel = eventChannel
    }

    /**
     * Nothing is released here; the stored channels stay in FlutterChannel.
     */
    override fun h(binding: a_2.b_2) {

    }
}
