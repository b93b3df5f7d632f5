/*
 * Hosts a Flutter page as a FlutterBoostFragment inside a plain activity. intentFor puts the page
 * name, unique id and parameters into extras. onCreate reads the page name and parameters back and
 * adds the fragment to a container it creates in code. The set of page names routed here is
 * process-wide and filled from outside.
 */
package com.zenbefen.android.mod_flutter.activity.compat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.zenbefen.android.lib_architecture.base.BaseMvvmActivity
import com.idlefish.flutterboost.FlutterBoost
import com.idlefish.flutterboost.FlutterBoostRouteOptions
import com.idlefish.flutterboost.containers.FlutterBoostFragment
import java.io.Serializable

/**
 * 用FlutterFragment承载的flutter页面（pages里的页面用它打开）
 */
open class HogeFlutterFragmentActivity : BaseMvvmActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment transaction adds the fragment by container id, so the code-built
        // FrameLayout needs a generated id.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        @Suppress("UNCHECKED_CAST")
        val params = intent.getSerializableExtra("url_param") as Map<String, Any?>? ?: emptyMap()
        supportFragmentManager.beginTransaction().add(
            container.id,
            FlutterBoostFragment.CachedEngineFragmentBuilder(FlutterBoostFragment::class.java)
                .url(intent.getStringExtra("url") ?: "").urlParams(params).build<FlutterBoostFragment>()
        ).commit()
    }

    companion object {
        // Page names opened here instead of in a FlutterBoostActivity.
        val pages = HashSet<String>()

        fun shouldOpen(pageName: String) = pageName in pages

        fun buildIntent(options: FlutterBoostRouteOptions, params: Map<String, Any?>) =
            intentFor(HogeFlutterFragmentActivity::class.java, options, params)

        /**
         * The extra keys must match the ones onCreate reads. The params are copied into a HashMap
         * because a plain Map is not Serializable, while a HashMap is.
         */
        fun intentFor(clazz: Class<*>, options: FlutterBoostRouteOptions, params: Map<String, Any?>): Intent =
            Intent(FlutterBoost.instance().currentActivity(), clazz)
                .putExtra("url", options.pageName())
                .putExtra("unique_id", options.uniqueId())
                .putExtra("url_param", HashMap(params) as Serializable)
    }
}
