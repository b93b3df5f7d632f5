// FlutterBoost stand-in: a fragment container showing one Flutter page (an empty FlutterView).
package com.idlefish.flutterboost.containers

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.flutter.embedding.android.FlutterView
import io.flutter.embedding.android.RenderMode
import io.flutter.embedding.android.TransparencyMode
import java.io.Serializable

/**
 * Unlike FlutterBoost, whose fragment extends Flutter's FlutterFragment and attaches to the cached
 * engine, this one has no engine; the builder's render, transparency and attach settings are only
 * stored in the arguments.
 */
open class FlutterBoostFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FlutterView(requireContext())

    val url: String? get() = arguments?.getString("url")

    @Suppress("UNCHECKED_CAST")
    val urlParams: Map<String, Any?>? get() = arguments?.getSerializable("url_param") as Map<String, Any?>?

    class CachedEngineFragmentBuilder(private val fragmentClass: Class<out FlutterBoostFragment>) {
        private val args = Bundle()

        fun url(url: String) = apply { args.putString("url", url) }
        fun urlParams(params: Map<String, Any?>) = apply { args.putSerializable("url_param", HashMap(params) as Serializable) }
        fun transparencyMode(mode: TransparencyMode) = apply { args.putString("flutterview_transparency_mode", mode.name) }
        fun renderMode(mode: RenderMode) = apply { args.putString("flutterview_render_mode", mode.name) }
        fun shouldAttachEngineToActivity(attach: Boolean) = apply { args.putBoolean("should_attach_engine_to_activity", attach) }

        @Suppress("UNCHECKED_CAST")
        fun <T : FlutterBoostFragment> build(): T =
            (fragmentClass.getDeclaredConstructor().newInstance() as T).also { it.arguments = args }
    }
}
