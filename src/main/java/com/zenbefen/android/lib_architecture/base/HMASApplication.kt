/*
 * The Application subclass that sets up the app's libraries once per process in onCreate, after
 * BaseApplication's own setup. The steps run in a fixed order. The Flutter engine and its plugins
 * come first, then MMKV storage before ConfigCenter, then routing, QR decoding, push, crash
 * handling, and the network and fold-screen listeners. Image defaults and the host-extension
 * handler for HooSDK come last.
 */
package com.zenbefen.android.lib_architecture.base

import app.common.QrUtils
import app.common2.FoldScreenUtil
import app.common2.ImageUtil
import com.bumptech.glide.request.RequestOptions
import app.context.AppContext
import app.push.GetuiInitUtil
import app.qr.QrDecoder
import com.alibaba.android.arouter.launcher.ARouter
import app.common2.NetworkMonitor
import app.crash.CrashHandler
import com.tencent.mmkv.MMKV
import com.zenbefen.android.lib_architecture.framework.ConfigCenter
import com.zenbefen.android.lib_base.base.BaseApplication
import app.flutter.HogeRouteDelegate
import app.flutter.NativeChannelPlugin
import com.idlefish.flutterboost.FlutterBoost
import com.zenbefen.android.mod_flutter.activity.HogeFlutterActivity
import com.zenbefen.android.mod_flutter.activity.HogeFlutterTransparentActivity
import flutter.audioplayer.AudioPlayerPlugin
import com.zenbefen.hoosdk.framework.HooSDK
import dravonor.DravoNorFunctionUtil

/**
 * The app's Application: starts the app's services.
 */
class HMASApplication : BaseApplication() {
    override fun onCreate() {
        super.onCreate()
        // HogeRouteDelegate gets the transparent and the normal Flutter activity classes. The
        // lambda adds the native channel plugin and the audio player plugin to the engine.
        FlutterBoost.instance().setup(
            this, HogeRouteDelegate(HogeFlutterTransparentActivity::class.java, HogeFlutterActivity::class.java)
        ) { engine ->
            engine.plugins.add(NativeChannelPlugin())
            engine.plugins.add(AudioPlayerPlugin())
        }
        MMKV.initialize(this)
        ConfigCenter.init()
        ARouter.init(this)
        // Plugs the QrDecoder implementation into QrUtils, which ScanActivity uses to decode album
        // images.
        QrUtils.decoder = QrDecoder
        GetuiInitUtil.initPush(this)
        CrashHandler.instance.init(this)
        NetworkMonitor.register(this)
        FoldScreenUtil.registerCallbacks(this)
        ImageUtil.setDefaultOptions(RequestOptions())
        HooSDK.getInstance().expandMethod = DravoNorFunctionUtil
    }

    /**
     * Reads AppContext's foreground flag each time it is called.
     */
    fun isAppForegrounded() = AppContext.getInstance().isForeground
}
