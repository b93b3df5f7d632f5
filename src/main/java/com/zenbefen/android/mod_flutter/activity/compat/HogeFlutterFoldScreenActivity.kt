/*
 * Keeps its own pages set, separate from the one in HogeFlutterFragmentActivity, and builds
 * intents through that class's intentFor with this class as the target, so it inherits the
 * fragment-hosting onCreate.
 */
package com.zenbefen.android.mod_flutter.activity.compat

import com.idlefish.flutterboost.FlutterBoostRouteOptions

/**
 * 折叠屏/大屏上打开的flutter页面（pages里的页面用它打开）
 */
class HogeFlutterFoldScreenActivity : HogeFlutterFragmentActivity() {
    companion object {
        val pages = HashSet<String>()

        fun shouldOpen(pageName: String) = pageName in pages

        fun buildIntent(options: FlutterBoostRouteOptions, params: Map<String, Any?>) =
            intentFor(HogeFlutterFoldScreenActivity::class.java, options, params)
    }
}
