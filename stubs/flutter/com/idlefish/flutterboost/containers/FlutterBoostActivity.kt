// FlutterBoost stand-in: an activity container showing one Flutter page (an empty FlutterView).
package com.idlefish.flutterboost.containers

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.android.FlutterView
import java.io.Serializable
import java.util.UUID

/**
 * Unlike FlutterBoost, whose activity extends Flutter's FlutterActivity and attaches to the shared
 * cached engine, this one is a plain ComponentActivity with no engine, so no Dart page ever runs
 * in it.
 */
open class FlutterBoostActivity : ComponentActivity() {
    private val fallbackId by lazy { UUID.randomUUID().toString() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FlutterView(this))
    }

    val url: String? get() = intent.getStringExtra("url")

    @Suppress("UNCHECKED_CAST")
    val urlParams: Map<String, Any?>? get() = intent.getSerializableExtra("url_param") as Map<String, Any?>?

    val uniqueId: String get() = intent.getStringExtra("unique_id") ?: fallbackId

    class CachedEngineIntentBuilder(private val activityClass: Class<out FlutterBoostActivity>) {
        private var backgroundMode = FlutterActivityLaunchConfigs.BackgroundMode.opaque
        private var destroyEngine = false
        private var uniqueId: String? = null
        private var url: String? = null
        private var urlParams: Map<String, Any?>? = null

        fun backgroundMode(mode: FlutterActivityLaunchConfigs.BackgroundMode) = apply { backgroundMode = mode }
        fun destroyEngineWithActivity(destroy: Boolean) = apply { destroyEngine = destroy }
        fun uniqueId(id: String?) = apply { uniqueId = id }
        fun url(url: String) = apply { this.url = url }
        fun urlParams(params: Map<String, Any?>) = apply { urlParams = params }

        fun build(context: Context): Intent = Intent(context, activityClass)
            .putExtra("background_mode", backgroundMode.name)
            .putExtra("destroy_engine_with_activity", destroyEngine)
            .putExtra("unique_id", uniqueId)
            .putExtra("url", url)
            .putExtra("url_param", urlParams?.let { HashMap(it) as Serializable })
    }
}
